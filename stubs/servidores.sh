#!/usr/bin/env bash
# Stand-in for the licence server and the company's ERP server: starts this machine's PostgreSQL
# and creates both databases anew, empty, from stubs/licenca.sql and stubs/empresa.sql.
# Licence server: as utilitarios.Config_2 names it (localhost:5432/loja_controle, role root).
# Company server: localhost:5432/empresa, role empresa, password empresa (the licence row's
# host, porta, banco, usuario and passwd point at it).
set -euo pipefail
cd "$(dirname "$0")"
service postgresql start >/dev/null
psql_() { runuser -u postgres -- psql -v ON_ERROR_STOP=1 -q "$@"; }
# ExportarPedidos sends dates as dd/mm/yyyy; the driver overrides a per-database DateStyle.
psql_ -c "ALTER SYSTEM SET datestyle = 'ISO, DMY'" -c "SELECT pg_reload_conf()" >/dev/null
for x in "loja_controle root PASSWORD_PLACEHOLDER licenca.sql" "empresa empresa empresa empresa.sql"; do
  set -- $x
  psql_ -c "DROP DATABASE IF EXISTS $1" -c "DROP ROLE IF EXISTS $2" \
        -c "CREATE ROLE $2 LOGIN PASSWORD '$3'" -c "CREATE DATABASE $1 OWNER $2"
  PGPASSWORD=$3 psql -v ON_ERROR_STOP=1 -q -h localhost -U $2 -d $1 -f $4
done
