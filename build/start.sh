#!/usr/bin/env bash
# The start: builds the app and runs it under Robolectric with its stand-ins, playing the steps
# of the file given (the step language is in the README, "Starting the app"); further arguments
# (-Dkey=value) go to the run.
set -euo pipefail
cd "$(dirname "$0")/.."
steps=$(realpath "${1:-/dev/null}")
mvn -B -ntp -q test -Dtest=AppHost -Dsteps="$steps" -Dsurefire.failIfNoSpecifiedTests=false \
  -DtrimStackTrace=true "${@:2}" 2>&1 | grep -v '^\[INFO\]'
