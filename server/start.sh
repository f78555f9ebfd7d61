#!/usr/bin/env bash
# Starts the backend on this machine: PostgreSQL, a fresh "grip" database, Parse Server on
# http://localhost:1337/parse (in the background, log in server/data/server.log) and the seed.
set -euo pipefail
cd "$(dirname "$0")"
[ -d node_modules ] || npm ci --no-audit --no-fund

cluster=$(pg_lsclusters -h | head -n 1)
pg_ctlcluster $(echo "$cluster" | cut -d' ' -f1,2) start 2>/dev/null || true
# The server's role, with the password that config.js gives.
su postgres -c "createuser grip" 2>/dev/null || true
echo "ALTER ROLE grip PASSWORD :'pw'" | su postgres -c "psql -q -v pw=grip"
# Ends the Parse Server that the last start started, by the id that it kept in data/server.pid,
# and waits until it has exited: gone, or a zombie that no parent has reaped yet.
if [ -f data/server.pid ] && kill "$(cat data/server.pid)" 2>/dev/null; then
  while grep -qs '^State:[[:space:]]*[^Z[:space:]]' "/proc/$(cat data/server.pid)/status"; do sleep 0.2; done
fi
su postgres -c "dropdb --if-exists grip && createdb -O grip grip"

rm -rf data && mkdir -p data
nohup node index.js > data/server.log 2>&1 &
echo $! > data/server.pid
for _ in $(seq 60); do
  curl -sf http://localhost:1337/parse/health > /dev/null && break
  sleep 1
done
node seed.js
