#!/usr/bin/env bash
# Stand-in backend for the app's Parse server and content host: stops what up.sh started,
# parse-server by its PID file, then the PostgreSQL cluster.
set -uo pipefail
HERE=$(cd "$(dirname "$0")" && pwd)
cd /  # a folder every user can enter, for the commands run as 'postgres'
PID=$(cat "$HERE/server.pid" 2>/dev/null)
if [ -n "$PID" ] && grep -q index.js "/proc/$PID/cmdline" 2>/dev/null; then
  kill "$PID"
  for _ in $(seq 50); do kill -0 "$PID" 2>/dev/null || break; sleep 0.1; done
fi
rm -f "$HERE/server.pid"
PGBIN=${PGBIN:-$(ls -d /usr/lib/postgresql/*/bin 2>/dev/null | sort -V | tail -n1)}
runuser -u postgres -- test -x "$HERE" 2>/dev/null && PGDATA=${PGDATA:-$HERE/pgdata} \
  || PGDATA=${PGDATA:-$(echo ~postgres)/stubs-backend-$(echo "$HERE" | md5sum | cut -c1-8)}
if runuser -u postgres -- "$PGBIN/pg_ctl" -D "$PGDATA" status >/dev/null 2>&1; then
  runuser -u postgres -- "$PGBIN/pg_ctl" -D "$PGDATA" -m fast stop >/dev/null
fi
echo "backend down"
