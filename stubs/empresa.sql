-- Stand-in for the company's ERP database (its real tables can't be had): the tables the app
-- imports from and exports to, worked out from its queries. No data: tests and tries write their own rows.
CREATE TABLE aparelhos (                        -- per-device sync state and flags
  id                integer PRIMARY KEY,        -- = licence aparelhos.id (explicit value P:1863)
  funcionario       varchar(20),                -- UPDATE P:1847
  criacao           timestamp,
  ultima_sinc       timestamp NOT NULL DEFAULT '2000-01-01 00:00:00', -- last import; NOW() ImportarDados:409
  update_dados      timestamp NOT NULL DEFAULT now(),                 -- bumped by the ERP when data changes;
                                                                       -- import runs only if ultima_sinc <= update_dados
  sinc_clientes     timestamp NOT NULL DEFAULT '2000-01-01 00:00:00', -- high-water marks (dtmodif of last row imported);
  sinc_funcionarios timestamp NOT NULL DEFAULT '2000-01-01 00:00:00', -- NULL would produce dtmodif >= 'null' (error)
  sinc_produtos     timestamp NOT NULL DEFAULT '2000-01-01 00:00:00',
  sinc_pagamentos   timestamp NOT NULL DEFAULT '2000-01-01 00:00:00',
  senha_md5         varchar(64),
  notorcam          varchar(8) NOT NULL DEFAULT '00000000', -- order-number counter (parseInt P:1740; formatoD8 ExportarPedidos:238)
  codcli            varchar(6) NOT NULL DEFAULT '000000',   -- client-code counter (parseInt P:1741; formatoD6 ExportarClientes:167)
  contsaldo         char(1) NOT NULL DEFAULT 'N',           -- 'N' = block selling above stock (TelaAddProduto.java:297)
  contlimite        char(1) NOT NULL DEFAULT 'N',           -- 'N' = block blocked clients (CabecalhoPedido.java:233)
  clientesrestrito  char(1) NOT NULL DEFAULT 'N',           -- 'S' = import only own clients (ImportarDados:96)
  alterarpreco      char(1) NOT NULL DEFAULT 'N',           -- 'S' = price editable (TelaAddProduto.java:180)
  filpadrao         varchar(10)                             -- = filiais.sr_recno; -> orcament.filial
);
CREATE TABLE vendedor (
  sr_recno      serial PRIMARY KEY,             -- count(sr_recno) ImportarDados:190
  codigo        char(6),
  nome          varchar(60),
  cpf           varchar(20),
  rg            varchar(20),
  endereco      varchar(60),
  telefone      varchar(20),
  apelido       varchar(40),
  dtmodif       timestamp,
  sr_deleted    char(1) DEFAULT ' ',
  chave_interna varchar(30),                    -- set to codigo when NULL (ImportarDados:184)
  cod_smart     integer
);
CREATE TABLE clientes (
  sr_recno      serial PRIMARY KEY,             -- 'returning sr_recno' ExportarClientes:80,116
  codigo        char(6),                        -- .trim() ImportarDados:153
  nome          varchar(60),
  cpf_cnpj      varchar(20),
  rg_ie         varchar(20),
  estado        char(2),
  cidade        varchar(40),
  endereco      varchar(60),
  bairro        varchar(40),
  fone          varchar(30),
  email         varchar(60),
  obs1          varchar(150),
  dtmodif       timestamp,                      -- NOW() on export; >= sinc_clientes on import
  sr_deleted    char(1) DEFAULT ' ',
  limite        numeric(14,2) DEFAULT 0,
  chave_interna varchar(30),
  cod_smart     integer,                        -- device that created the row (ExportarClientes:109, unquoted)
  bloquea       char(1),                        -- 'S' = blocked
  apelido       varchar(60),
  vendedor      char(6)                         -- owner seller code (ExportarClientes:130; filter ImportarDados:97)
);
CREATE TABLE faturas (                          -- receivables, ImportarDados:122
  sr_recno  serial PRIMARY KEY,
  cliente   char(6),                            -- = clientes.codigo
  valor     numeric(14,2),
  juros     numeric(14,2),
  vlpago    numeric(14,2),
  parcial   numeric(14,2),
  desconto  numeric(14,2),
  devoluc   numeric(14,2)
);
CREATE TABLE formaved (                         -- payment modes
  sr_recno      serial PRIMARY KEY,
  codigo        char(3),
  nome          varchar(40),
  dtmodif       timestamp,
  receber       char(1) NOT NULL DEFAULT 'N',   -- .trim() -> must not be NULL (ImportarDados:310,325); 'N' = no receivable
  sr_deleted    char(1) DEFAULT ' ',
  chave_interna varchar(30),
  cod_smart     integer,                        -- read with getObject
  formula       text                            -- SQL price expression, '->' = '.' (FuncoesProdutos.java:30-31)
);
CREATE TABLE produtos (
  sr_recno      serial PRIMARY KEY,
  codigo        char(6),
  nome          varchar(60),
  referenc      varchar(30),
  und           char(3),
  ativo         char(1) DEFAULT 'S',            -- 'N' hides the product (P:903)
  precovndi     numeric(14,2),
  codfisc       varchar(5),
  grupo         varchar(10),
  fornec1       varchar(10),
  comissao      numeric(14,2),
  dtmodif       timestamp,
  sr_deleted    char(1) DEFAULT ' ',
  saldo         numeric(14,3),
  chave_interna varchar(30),
  cod_smart     integer
);
CREATE TABLE filiais (                          -- P:1816
  sr_recno  serial PRIMARY KEY,
  fantasia  varchar(60),
  cnpj      varchar(20),
  endereco  varchar(60),
  cidade    varchar(40),
  bairro    varchar(40),
  estado    char(2),
  cep       varchar(10),
  fone      varchar(30),                        -- local column name: telefone
  email     varchar(60),
  logo      text                                -- base64 image (account key logoMarca, PdfImagemTable.java:257)
);
CREATE TABLE orcament (                         -- one row per order LINE (ExportarPedidos:138-213)
  sr_recno        serial PRIMARY KEY,           -- 'returning sr_recno'
  filial          varchar(10),
  orcamento       varchar(20),                  -- = chave_interna (order number, 8 digits)
  data            timestamp,
  formavend       varchar(10),
  vendedor        varchar(20),
  cliente         varchar(20),
  latitude        varchar(30),                  -- "-3.7…" strings (numeric would also accept them)
  longitude       varchar(30),
  subtotal        numeric(14,2),
  desconto        numeric(14,2),
  despesas        numeric(14,2),
  total           numeric(14,2),
  dtmodif         timestamp,                    -- NOW()
  receber         varchar(20),
  cod_smart       integer,                      -- idAparelho, unquoted
  produto         varchar(20),
  preco           numeric(14,2),
  descprod        numeric(14,2),
  qtde            numeric(14,3),
  cliente_chave   varchar(100),
  vendedor_chave  varchar(100),
  pagamento_chave varchar(100),
  produto_chave   varchar(100),
  chave_interna   varchar(30),
  chave_item      varchar(60),                  -- existence check per line (ExportarPedidos:135)
  observ1         varchar(60),
  observ2         varchar(60),
  observ3         varchar(60),
  dtentrega       date,                         -- sent as 'dd/mm/yyyy' -> server-wide DateStyle DMY required
  dtparc01 date, vlparc01 numeric(14,2),
  dtparc02 date, vlparc02 numeric(14,2),
  dtparc03 date, vlparc03 numeric(14,2),
  dtparc04 date, vlparc04 numeric(14,2),
  dtparc05 date, vlparc05 numeric(14,2),
  dtparc06 date, vlparc06 numeric(14,2),
  dtparc07 date, vlparc07 numeric(14,2),
  dtparc08 date, vlparc08 numeric(14,2),
  dtparc09 date, vlparc09 numeric(14,2),
  dtparc10 date, vlparc10 numeric(14,2),
  dtparc11 date, vlparc11 numeric(14,2),
  dtparc12 date, vlparc12 numeric(14,2),
  dtparc13 date, vlparc13 numeric(14,2),
  dtparc14 date, vlparc14 numeric(14,2),
  dtparc15 date, vlparc15 numeric(14,2),
  dtparc16 date, vlparc16 numeric(14,2),
  dtparc17 date, vlparc17 numeric(14,2),
  dtparc18 date, vlparc18 numeric(14,2),
  dtparc19 date, vlparc19 numeric(14,2),
  dtparc20 date, vlparc20 numeric(14,2),
  dtparc21 date, vlparc21 numeric(14,2),
  dtparc22 date, vlparc22 numeric(14,2),
  dtparc23 date, vlparc23 numeric(14,2),
  dtparc24 date, vlparc24 numeric(14,2)
);
-- Only DalraNix.Login (never shown) reads this:
CREATE TABLE funcionarios (
  id            varchar(20),
  senha         varchar(40),
  chave_interna varchar(30),
  nome          varchar(60)
);
