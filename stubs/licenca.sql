-- Stand-in for the licence server's database (its real schema is not had): the tables the app
-- reads and writes, worked out from its queries. No data: tests and tries write their own rows.
CREATE TABLE aparelhos (                        -- one row per device (licence)
  id          serial PRIMARY KEY,               -- 'returning id' P:1538; used unquoted everywhere
  criacao     timestamp,                        -- NOW() P:1538
  senha_md5   varchar(64),                      -- raw wlan0 MAC text, lookup key P:1667 (name suggests an md5 was planned)
  info        text,                             -- HTML for the activation screen P:1671-1677
  funcionario varchar(20),                      -- seller code = company vendedor.codigo P:1689,1721
  ativo       integer DEFAULT 0,                -- getInt; 1 = released P:1690
  validade    timestamp,                        -- getTimestamp; NULL = no expiry; < today -> registrado 2 P:1700-1711
  host        varchar(100) NOT NULL DEFAULT '', -- company host; .trim() -> must not be NULL P:1715
  banco       varchar(100) DEFAULT '',          -- company database
  porta       varchar(10)  DEFAULT '',          -- string, parseInt in Conexao.conectar2:166
  usuario     varchar(100) DEFAULT '',          -- company DB user   (-> account key "user")
  passwd      varchar(100) DEFAULT ''           -- company DB password (-> account key "pass")
);
CREATE TABLE erros (                            -- P:2362
  id        serial PRIMARY KEY,
  data      timestamp,                          -- NOW() (session TimeZone America/Fortaleza, P:2361)
  aparelho  integer,                            -- idAparelho, unquoted
  erro      text
);
CREATE TABLE tabela_dados (                     -- BancoDados_2.java:728 (one-time order dump, J10)
  id        serial PRIMARY KEY,
  aparelho  integer,
  dados     text                                -- JSON {"dados":[{"sql":"INSERT INTO orcament …"}]}
);
