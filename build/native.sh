#!/usr/bin/env bash
# Builds the JNI stand-ins in stubs/native (one library per .c file) into <build dir>/native,
# which the tests put on java.library.path.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$(realpath -m "${1:-target}")
J=${2:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p "$T/native"
for c in stubs/native/*.c; do
  gcc -shared -fPIC -O2 -I"$J/include" -I"$J/include/linux" "$c" -o "$T/native/lib$(basename "$c" .c).so"
done
