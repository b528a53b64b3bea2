#!/usr/bin/env bash
# Stops the local stand-in server started by start.sh (by its pid file).
cd "$(dirname "$0")"
PID_FILE=target/server.pid
if [ -f "$PID_FILE" ]; then
    pid="$(cat "$PID_FILE")"
    if kill -0 "$pid" 2>/dev/null; then
        kill "$pid"
        for i in $(seq 1 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.1; done
        kill -0 "$pid" 2>/dev/null && kill -9 "$pid"
    fi
    rm -f "$PID_FILE"
fi
exit 0
