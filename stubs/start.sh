#!/bin/bash
# Starts the program among stand-ins for the hosts it talks to: two TVs (stubs/Tv.java, both
# CH_ANDROID), the web (stubs/Web.java, the program's HTTP proxy) and a place for the phone
# (stubs/Phone.java, run by hand), each in a network namespace of its own on 10.76.76.0/24 with
# the PC at .1. Needs root; installs iproute2, and Xvfb where no $DISPLAY is set. Removes the
# namespaces when the program ends. Run again while one runs, it starts only the program, among
# the same stand-ins.
set -e
cd "$(dirname "$0")/.."
NET=10.76.76
JAR=target/pcshare-1.0.jar
[ "$(id -u)" = 0 ] || { echo "stubs/start.sh needs root (it makes network namespaces)"; exit 1; }
install() { [ -n "$UPDATED" ] || apt-get update -qq; UPDATED=1; apt-get install -y -qq "$@" >/dev/null; }
command -v ip >/dev/null || install iproute2
[ -f $JAR ] || mvn -B -q -DskipTests package

XVFB=
if [ -z "$DISPLAY" ]; then
    command -v Xvfb >/dev/null || install xvfb
    n=99; while [ -e /tmp/.X11-unix/X$n ]; do n=$((n + 1)); done
    Xvfb :$n -screen 0 1280x800x24 -nolisten tcp >/dev/null 2>&1 & XVFB=$!
    export DISPLAY=:$n
    sleep 1
    echo "no \$DISPLAY: the window is on Xvfb display $DISPLAY"
fi
fc-list :lang=zh 2>/dev/null | grep -q . || install fonts-wqy-zenhei

HOSTS=$(mktemp)
cleanup() {
    [ -z "$XVFB" ] || kill $XVFB 2>/dev/null || true
    rm -f "$HOSTS"
    if [ -n "$FIRST" ]; then
        for ns in pc tv1 tv2 web phone lan; do
            ip netns pids pcshare-$ns 2>/dev/null | xargs -r kill 2>/dev/null || true
            ip netns del pcshare-$ns 2>/dev/null || true
        done
    fi
}
trap cleanup EXIT

if ! ip netns list | grep -q '^pcshare-pc\b'; then
    FIRST=1
    ip netns add pcshare-lan
    ip -n pcshare-lan link add br0 type bridge
    ip -n pcshare-lan link set br0 up
    for host in pc:1 tv1:11 tv2:12 web:20 phone:30; do
        name=${host%:*}
        ip netns add pcshare-$name
        ip -n pcshare-lan link add $name type veth peer name eth0 netns pcshare-$name
        ip -n pcshare-lan link set $name master br0 up
        ip -n pcshare-$name addr add $NET.${host#*:}/24 dev eth0
        ip -n pcshare-$name link set eth0 up
        ip -n pcshare-$name link set lo up
    done
    for stub in "tv1 Tv CH_ANDROID" "tv2 Tv CH_ANDROID" "web Web 8080"; do
        set -- $stub
        ip netns exec pcshare-$1 java stubs/$2.java $3 2>&1 | sed -u "s/^/[$1] /" &
    done
    for i in $(seq 60); do  # the stand-ins compile as they start
        ip netns exec pcshare-tv2 ss -Hlun | grep -q ':7766 ' && ip netns exec pcshare-web ss -Hltn | grep -q ':8080 ' && break
        sleep 0.5
    done
    echo "TVs at $NET.11 and $NET.12, web proxy at $NET.20:8080, phone namespace pcshare-phone"
fi

# InetAddress.getLocalHost() must give the PC's address on the TVs' /24.
echo "$NET.1 $(hostname)" > "$HOSTS"
ip netns exec pcshare-pc java -Djdk.net.hosts.file="$HOSTS" \
    -Dhttp.proxyHost=$NET.20 -Dhttp.proxyPort=8080 -jar $JAR
