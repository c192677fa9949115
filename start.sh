#!/usr/bin/env bash
# Starts the app as Android would (Robolectric plays Android, the LayaAir stand-in plays the game) and runs the
# game's JS-bridge calls, one a line, from FILE or standard input. SDKSERVER_SETTINGS=FILE starts the SDK server
# stand-in with another settings file than stubs/sdkserver/sdkserver.json. See README.md.
set -euo pipefail
if [ $# -gt 0 ]; then
  script=$(realpath "$1")
else
  script=$(mktemp)
  cat > "$script"
fi
settings=$(realpath "${SDKSERVER_SETTINGS:-$(dirname "$0")/stubs/sdkserver/sdkserver.json}")
cd "$(dirname "$0")"
mvn -q -Pstart test -Dgame.script="$script" -Dsdkserver.settings="$settings"
