#!/usr/bin/env bash
# The start: launches the app on its host (Robolectric) and writes the screen to target/start.png.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q -P local test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
