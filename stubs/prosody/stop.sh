#!/bin/bash
# Stops the prosody that start.sh started. Usage: stop.sh [DIR] (default target/prosody)
dir=${1:-target/prosody}
pidfile="$dir/prosody.pid"
[ -f "$pidfile" ] || exit 0
pid=$(cat "$pidfile")
if kill -0 "$pid" 2>/dev/null; then
  kill "$pid"
  for i in $(seq 1 50); do
    kill -0 "$pid" 2>/dev/null || break
    sleep 0.1
  done
fi
rm -f "$pidfile"
