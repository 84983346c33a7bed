#!/usr/bin/env bash
# The two real servers the app talks to, on 127.0.0.1, each with a config of its own:
#   MQTT (channel rooms)   Debian's mosquitto on 127.0.0.1:1883 (the app reads the broker host from the
#                          preference mqtt_host);
#   XMPP (push and chat)   Debian's prosody on 127.0.0.1:5222, VirtualHost "localhost", PLAIN auth over an
#                          unencrypted stream (all smack 3 and prosody share), in-band registration allowed
#                          (the app reads XMPP_HOST / XMPP_PORT from its preferences).
# Usage: stubs/servers.sh start|stop
#   start  writes the configs under $SERVERS_DIR (default target/servers of this checkout), starts each server
#          in the background and waits until its port answers; a server this script already runs is left
#          as it is, and a port that something else already serves is used as it is.
#   stop   ends only the processes this script started (by the pid it recorded).
set -euo pipefail
cd "$(dirname "$0")/.."
DIR="${SERVERS_DIR:-$PWD/target/servers}"
MQTT_PORT=1883
XMPP_PORT=5222

answers() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }

wait_port() { # port name log
	for _ in $(seq 1 100); do
		answers "$1" && return 0
		sleep 0.2
	done
	echo "servers: $2 did not open port $1; see $3" >&2
	return 1
}

# pid recorded in file $1 if that process is alive and runs with config $2
our_pid() {
	[ -f "$1" ] || return 1
	local pid
	pid=$(cat "$1")
	[ -n "$pid" ] && [ -r "/proc/$pid/cmdline" ] && tr '\0' ' ' <"/proc/$pid/cmdline" | grep -qF "$2" && echo "$pid"
}

start_mosquitto() {
	local d="$DIR/mosquitto"
	if our_pid "$d/mosquitto.pid" "$d/mosquitto.conf" >/dev/null; then
		echo "servers: mosquitto already running (127.0.0.1:$MQTT_PORT)"; return 0
	fi
	if answers "$MQTT_PORT"; then
		echo "servers: port $MQTT_PORT already served by another process; using it"; return 0
	fi
	mkdir -p "$d"
	rm -f "$d/mosquitto.pid"
	# as root mosquitto would drop to user mosquitto, who may not reach this checkout: it stays root here
	local user=""
	[ "$(id -u)" = 0 ] && user="user root"
	cat >"$d/mosquitto.conf" <<EOF
$user
listener $MQTT_PORT 127.0.0.1
allow_anonymous true
persistence false
pid_file $d/mosquitto.pid
log_dest file $d/mosquitto.log
EOF
	mosquitto -c "$d/mosquitto.conf" -d
	wait_port "$MQTT_PORT" mosquitto "$d/mosquitto.log"
	echo "servers: mosquitto on 127.0.0.1:$MQTT_PORT (pid $(cat "$d/mosquitto.pid"))"
}

start_prosody() {
	local d="$DIR/prosody"
	if our_pid "$d/prosody.pid" "$d/prosody.cfg.lua" >/dev/null; then
		echo "servers: prosody already running (127.0.0.1:$XMPP_PORT)"; return 0
	fi
	if answers "$XMPP_PORT"; then
		echo "servers: port $XMPP_PORT already served by another process; using it"; return 0
	fi
	mkdir -p "$d/data" "$d/certs"
	rm -f "$d/prosody.pid"
	cat >"$d/prosody.cfg.lua" <<EOF
run_as_root = true
data_path = "$d/data"
certificates = "$d/certs"
log = { info = "$d/prosody.log"; error = "$d/prosody.log" }
interfaces = { "127.0.0.1" }
c2s_ports = { $XMPP_PORT }
s2s_ports = {}
modules_enabled = { "saslauth"; "roster"; "disco"; "register"; "ping" }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
allow_registration = true
VirtualHost "localhost"
EOF
	nohup prosody -F --config "$d/prosody.cfg.lua" >>"$d/prosody.out" 2>&1 </dev/null &
	echo $! >"$d/prosody.pid"
	wait_port "$XMPP_PORT" prosody "$d/prosody.log"
	echo "servers: prosody on 127.0.0.1:$XMPP_PORT (pid $(cat "$d/prosody.pid"))"
}

stop_one() { # name pidfile config
	local pid
	if pid=$(our_pid "$2" "$3"); then
		kill "$pid"
		for _ in $(seq 1 50); do
			kill -0 "$pid" 2>/dev/null || break
			sleep 0.1
		done
		echo "servers: $1 stopped (pid $pid)"
	fi
	rm -f "$2"
}

case "${1:-}" in
start)
	start_mosquitto
	start_prosody
	;;
stop)
	stop_one mosquitto "$DIR/mosquitto/mosquitto.pid" "$DIR/mosquitto/mosquitto.conf"
	stop_one prosody "$DIR/prosody/prosody.pid" "$DIR/prosody/prosody.cfg.lua"
	;;
*)
	echo "usage: $0 start|stop" >&2
	exit 2
	;;
esac
