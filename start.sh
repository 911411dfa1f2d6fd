#!/usr/bin/env bash
# Starts the app: the stand-in server from stubs/server and the launcher activity under
# Robolectric (LaunchMain), the JVM's proxy setting pointing the app's http://api.example/ and
# http://promo.example/ addresses at that server. Prints the views on screen and writes
# target/screen.png.
set -eu
cd "$(dirname "$0")"
PORT=${PORT:-8765}
python3 stubs/server/server.py "$PORT" &
SERVER=$!
trap 'kill $SERVER' EXIT
mvn -q test -Dtest=LaunchMain -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$PORT"
