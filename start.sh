#!/usr/bin/env bash
# Starts the app as Android would (Robolectric plays Android, the LayaAir stand-in plays the game) and runs the
# game's JS-bridge calls, one a line, from FILE or standard input. See README.md.
# YYXX_CHANNEL_ID=N in the environment builds this run as channel N's app (its assets' YYXX_CHANNEL_ID is N).
# SDKSERVER_SETTINGS=FILE starts the SDK server stand-in with another settings file than stubs/sdkserver/sdkserver.json.
set -euo pipefail
if [ $# -gt 0 ]; then
  script=$(realpath "$1")
else
  script=$(mktemp)
  cat > "$script"
fi
settings=$(realpath "${SDKSERVER_SETTINGS:-$(dirname "$0")/stubs/sdkserver/sdkserver.json}")
cd "$(dirname "$0")"
assets=()
if [ -n "${YYXX_CHANNEL_ID:-}" ]; then
  rm -rf target/channel-assets && mkdir -p target && cp -r src/main/assets target/channel-assets
  sed -i "s/^YYXX_CHANNEL_ID=.*/YYXX_CHANNEL_ID=$YYXX_CHANNEL_ID/" target/channel-assets/yyxx_game/yyxx_comm.properties
  assets=(-Dandroid.assets="$PWD/target/channel-assets")
fi
mvn -q -Pstart test -Dgame.script="$script" -Dsdkserver.settings="$settings" "${assets[@]}"
