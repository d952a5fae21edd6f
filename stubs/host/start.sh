#!/usr/bin/env bash
# The start: builds the app, starts the stand-in servers in a process of their own, then starts the app's
# launcher activity on the Robolectric host pointed at them, printing each screen it reaches.
set -euo pipefail
cd "$(dirname "$0")/../.."
mvn -q -ntp test-compile
mvn -q -ntp dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
java -cp "target/test-classes:$(cat target/classpath.txt)" stubs.server.StubServers > target/servers.log 2>&1 &
servers=$!
trap 'kill $servers' EXIT
until [ "$(grep -c '^\(reader\|ad\)-api ' target/servers.log)" -ge 2 ]; do sleep 0.2; done
mvn -q -ntp -Pstart surefire:test \
    -Dpromoking.server="$(awk '$1 == "reader-api" {print $2}' target/servers.log)" \
    -Dadbreakfast.server="$(awk '$1 == "ad-api" {print $2}' target/servers.log)"
