#!/usr/bin/env bash
# Stand-in backend for the app's Parse server and content host: the real parse-server on its own
# PostgreSQL cluster, at http://127.0.0.1:1337/parse (appId YOUR_APP_ID, no client key) with the
# images under /img, seeded with the app's AppXML rows. The app's host names reach it through
# ../hosts. Idempotent (installs, creates and starts only what is missing; seed.sh then changes only
# rows whose document changed); run as root. down.sh stops it.
set -euo pipefail
HERE=$(cd "$(dirname "$0")" && pwd)
cd /  # a folder every user can enter, for the commands run as 'postgres'
export PORT=${PORT:-1337}
PGPORT=${PGPORT:-5433}
export DATABASE_URI=${DATABASE_URI:-postgres://postgres@127.0.0.1:$PGPORT/parse}
now() { local t=${EPOCHREALTIME/./}; echo $((10#$t / 1000)); }
T0=$(now)

# 1. PostgreSQL from Debian; a cluster of our own, run by 'postgres' (initdb refuses root), in the
#    checkout when that user can reach it, else in its home.
pgbin() { ls -d /usr/lib/postgresql/*/bin 2>/dev/null | sort -V | tail -n1; }
PGBIN=${PGBIN:-$(pgbin)}
if [ ! -x "$PGBIN/postgres" ]; then
  apt-get update -q >/dev/null
  DEBIAN_FRONTEND=noninteractive apt-get install -y -q postgresql >/dev/null
  PGBIN=$(pgbin)
fi
runuser -u postgres -- test -x "$HERE" && PGDATA=${PGDATA:-$HERE/pgdata} \
  || PGDATA=${PGDATA:-$(echo ~postgres)/stubs-backend-$(echo "$HERE" | md5sum | cut -c1-8)}
if [ ! -f "$PGDATA/PG_VERSION" ]; then
  install -d -o postgres -g postgres -m 700 "$PGDATA"
  runuser -u postgres -- "$PGBIN/initdb" -D "$PGDATA" -U postgres --auth=trust -E UTF8 --locale=C.UTF-8 >/dev/null
fi
if ! runuser -u postgres -- "$PGBIN/pg_ctl" -D "$PGDATA" status >/dev/null 2>&1; then
  runuser -u postgres -- "$PGBIN/pg_ctl" -D "$PGDATA" -l "$PGDATA/postgres.log" -w \
    -o "-p $PGPORT -k $PGDATA -c listen_addresses=127.0.0.1" start >/dev/null
fi
"$PGBIN/psql" -h 127.0.0.1 -p "$PGPORT" -U postgres -tAc "select 1 from pg_database where datname = 'parse'" | grep -q 1 \
  || "$PGBIN/createdb" -h 127.0.0.1 -p "$PGPORT" -U postgres parse
T1=$(now)

# 2. parse-server and its files adapter from the lock file; the placeholder images.
cd "$HERE"
[ -d node_modules/parse-server ] || npm ci --no-audit --no-fund --loglevel=error
node gen_png.js >/dev/null
T2=$(now)

# 3. parse-server, unless it already answers.
health() { curl -sf "http://127.0.0.1:$PORT/parse/health" >/dev/null; }
if ! health; then
  nohup setsid node index.js >server.log 2>&1 </dev/null &
  echo $! >server.pid
  for _ in $(seq 600); do health && break; kill -0 "$(cat server.pid)" 2>/dev/null || break; sleep 0.1; done
  health || { cat server.log; exit 1; }
fi
T3=$(now)

# 4. AppXML rows and their JSON files.
echo "seeded $(BASE=http://127.0.0.1:$PORT/parse ./seed.sh | wc -l) AppXML rows"
T4=$(now)
echo "backend up: http://127.0.0.1:$PORT/parse (pid $(cat server.pid 2>/dev/null || echo '?')), postgres on 127.0.0.1:$PGPORT;" \
  "postgres $((T1 - T0)) ms, npm $((T2 - T1)) ms, server $((T3 - T2)) ms, seed $((T4 - T3)) ms"
