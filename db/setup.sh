#!/usr/bin/env bash
# Starts PostgreSQL and creates the role, database and node table of apex.properties, leaving each
# as it is where it exists already.
set -e
here=$(cd "$(dirname "$0")" && pwd)
cd /
dpkg -s postgresql >/dev/null 2>&1 || { apt-get update && apt-get install -y postgresql; }
service postgresql start
until runuser -u postgres -- pg_isready -q; do sleep 1; done
sql() { runuser -u postgres -- psql -tAc "$1"; }
[ "$(sql "SELECT 1 FROM pg_roles WHERE rolname = 'prism'")" = 1 ] || sql "CREATE ROLE prism LOGIN PASSWORD 'prism'"
[ "$(sql "SELECT 1 FROM pg_database WHERE datname = 'prism'")" = 1 ] || sql "CREATE DATABASE prism OWNER prism"
PGPASSWORD=prism psql -h localhost -U prism -d prism -q -v ON_ERROR_STOP=1 -c "SET client_min_messages = warning" -f "$here/prism_nodes.sql"
