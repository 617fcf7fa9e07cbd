#!/usr/bin/env bash
# The start: builds the app and runs it under Robolectric with its stand-ins, playing the steps
# of the file given (see stubs/host/java/host/AppHost.java for the step language).
set -euo pipefail
cd "$(dirname "$0")/.."
steps=$(realpath "${1:-/dev/null}")
mvn -B -ntp -q test -Dtest=AppHost -Dsteps="$steps" -Dsurefire.failIfNoSpecifiedTests=false \
  -DtrimStackTrace=true 2>&1 | grep -v '^\[INFO\]'
