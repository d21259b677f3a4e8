#!/usr/bin/env bash
# The start: starts the stand-in servers of stubs/server, launches the app on its host
# (Robolectric), writes the screen to target/start.png, then stops the servers.
set -euo pipefail
cd "$(dirname "$0")"
pids=()
trap 'kill "${pids[@]}" 2>/dev/null || true' EXIT
for server in stubs/server/*Server.java; do
  [ -e "$server" ] || continue
  java "$server" & pids+=($!)
done
mvn -B -q -P local test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
