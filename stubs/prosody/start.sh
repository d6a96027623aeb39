#!/bin/bash
# Starts prosody on 127.0.0.1 for the local stand-in of the app's chat service.
# Usage: start.sh [DIR] [C2S_PORT] [COMPONENT_PORT]
#   DIR             run folder for config, data, log and pid (default target/prosody)
#   C2S_PORT        client port (default 15222); COMPONENT_PORT: the API server's port (default 15347)
#   XMPP_DOMAIN and XMPP_SECRET in the environment override the domain (localhost) and the component
#   secret; the API server reads the same values (ApiServer.xmppSettings).
# Works as root (prosody keeps running as root, run_as_root) and as any other user.
set -e
here=$(cd "$(dirname "$0")" && pwd)
dir=${1:-target/prosody}
c2s=${2:-15222}
comp=${3:-15347}
domain=${XMPP_DOMAIN:-localhost}
secret=${XMPP_SECRET:-local-component-secret}
mkdir -p "$dir/data" "$dir/certs"
dir=$(cd "$dir" && pwd)

if [ -f "$dir/prosody.pid" ] && kill -0 "$(cat "$dir/prosody.pid")" 2>/dev/null; then
  "$here/stop.sh" "$dir"
fi
rm -f "$dir/prosody.pid"

sed -e "s|@DIR@|$dir|g" -e "s|@MODULES@|$here/modules|g" -e "s|@C2S_PORT@|$c2s|g" \
    -e "s|@COMPONENT_PORT@|$comp|g" -e "s|@DOMAIN@|$domain|g" -e "s|@SECRET@|$secret|g" \
    "$here/prosody.cfg.lua" > "$dir/prosody.cfg.lua"

prosody --config "$dir/prosody.cfg.lua" -D

for i in $(seq 1 100); do
  if (exec 3<>"/dev/tcp/127.0.0.1/$c2s") 2>/dev/null && (exec 3<>"/dev/tcp/127.0.0.1/$comp") 2>/dev/null; then
    exit 0
  fi
  sleep 0.1
done
echo "prosody did not start; see $dir/prosody.log and $dir/prosody.err" >&2
exit 1
