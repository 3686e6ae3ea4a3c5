#!/bin/sh
# One command for a clean checkout: installs the Debian tools the pom calls (if missing), starts the
# stubs/ backend (stubs/backend/up.sh, reused when running), then
#   ./build.sh          builds the app and runs its Robolectric tests
#   ./build.sh start    builds it and starts it: MyApplication, then the launcher MainActivity, in
#                       Robolectric with native graphics; writes target/start.png and prints the screen
set -eu
cd "$(dirname "$0")"

missing=""
command -v aapt  >/dev/null 2>&1 || missing="$missing aapt"
command -v unzip >/dev/null 2>&1 || missing="$missing unzip"
[ -f /usr/share/android-framework-res/framework-res.apk ] || missing="$missing android-framework-res"
if [ -n "$missing" ]; then
  SUDO=""; [ "$(id -u)" -eq 0 ] || SUDO="sudo"
  $SUDO apt-get update
  DEBIAN_FRONTEND=noninteractive $SUDO apt-get install -y $missing
fi

stubs/backend/up.sh

if [ "${1:-}" = "start" ]; then
  exec mvn -B -ntp -q clean test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
fi
exec mvn -B -ntp clean test
