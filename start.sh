#!/usr/bin/env bash
# Starts the app as it runs here: the stand-in video server of stubs/server, then MainActivity under
# Robolectric (the host) through the launcher StartApp, which prints the Portrait screen and saves
# target/screen.png. The server stops when the app has shown its screen.
set -euo pipefail
cd "$(dirname "$0")"
mkdir -p target
java stubs/server/videostatus/VideoServer.java 0 stubs/server/data YOUR_SERVER_PASSWORD > target/server.log 2>&1 &
server=$!
trap 'kill $server 2>/dev/null' EXIT
for _ in $(seq 100); do grep -q '^videostatus.url=' target/server.log && break; sleep 0.2; done
url=$(sed -n 's/^videostatus.url=//p' target/server.log)
echo "Video server (stand-in): $url"
mvn -B test -Dtest=StartApp "-Dvideostatus.url=$url"
