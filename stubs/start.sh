#!/usr/bin/env bash
# Starts the app's servers on loopback, runs the command given to it, then stops them:
#   PostgreSQL (a cluster in a temporary folder), the real Parse Server on it, seeded with the
#   "JamendoIds" class from data/client-ids.json; the real firebase-server with data/firebase.json;
#   and tracks-api.js, the stand-in for the tracks API.
# The ports match the system properties that pom.xml hands to the app.
set -euo pipefail
here="$(cd "$(dirname "$0")" && pwd)"
PG_PORT=54329 PARSE_PORT=1337 FIREBASE_PORT=5005 TRACKS_PORT=8089
APP_ID=YOUR_PARSE_APPLICATION_ID MASTER_KEY=stubs-master-key
pgbin="$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -n 1)"
tmp="$(mktemp -d)"
chmod 755 "$tmp"
pids=()
as_postgres() { if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else "$@"; fi; }

stop() {
  for pid in "${pids[@]}"; do kill "$pid" 2>/dev/null || true; done
  as_postgres "$pgbin/pg_ctl" -D "$tmp/pg" -m fast stop >/dev/null 2>&1 || true
  rm -rf "$tmp"
}
trap stop EXIT

mkdir "$tmp/pg"
[ "$(id -u)" = 0 ] && chown postgres "$tmp/pg"
as_postgres "$pgbin/initdb" -D "$tmp/pg" -A trust -U postgres >"$tmp/initdb.log"
as_postgres "$pgbin/pg_ctl" -D "$tmp/pg" -l "$tmp/pg/server.log" -w \
  -o "-p $PG_PORT -k $tmp/pg -c listen_addresses=127.0.0.1" start >/dev/null

cd "$here"
PARSE_SERVER_LOGS_FOLDER="$tmp/logs" node_modules/.bin/parse-server --appId "$APP_ID" --masterKey "$MASTER_KEY" --host 127.0.0.1 \
  --databaseURI "postgres://postgres@127.0.0.1:$PG_PORT/postgres" --port "$PARSE_PORT" \
  --mountPath /parse --serverURL "http://127.0.0.1:$PARSE_PORT/parse" >"$tmp/parse.log" 2>&1 &
pids+=($!)
node_modules/.bin/firebase-server -a 127.0.0.1 -p "$FIREBASE_PORT" -n "127.0.0.1:$FIREBASE_PORT" \
  -f data/firebase.json >"$tmp/firebase.log" 2>&1 &
pids+=($!)
TRACKS_PORT=$TRACKS_PORT node tracks-api.js >"$tmp/tracks.log" 2>&1 &
pids+=($!)

for _ in $(seq 120); do
  curl -sf "http://127.0.0.1:$PARSE_PORT/parse/health" >/dev/null && break
  sleep 0.5
done
for id in $(node -p 'require("./data/client-ids.json").join(" ")'); do
  curl -sf -X POST "http://127.0.0.1:$PARSE_PORT/parse/classes/JamendoIds" \
    -H "X-Parse-Application-Id: $APP_ID" -H "X-Parse-Master-Key: $MASTER_KEY" \
    -H 'Content-Type: application/json' -d "{\"clientId\":\"$id\"}" >/dev/null \
    || { cat "$tmp/parse.log"; exit 1; }
done
echo "servers up: Parse $PARSE_PORT, firebase-server $FIREBASE_PORT, tracks API $TRACKS_PORT"

cd - >/dev/null
"$@"
