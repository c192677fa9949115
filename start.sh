#!/usr/bin/env bash
# Starts the app as Android would (Robolectric plays Android, the LayaAir stand-in plays the game) and runs the
# game's JS-bridge calls, one a line, from FILE or standard input. See README.md.
set -euo pipefail
cd "$(dirname "$0")"
if [ $# -gt 0 ]; then
  script=$(realpath "$1")
else
  script=$(mktemp)
  cat > "$script"
fi
mvn -q -Pstart test -Dgame.script="$script"
