#!/bin/bash
# Builds each stubs/native/<name>.c (a plain native stand-in for a vendor library that this machine lacks)
# into <out>/lib<name>.so, which the tests and the start find on java.library.path.
set -e
out="$1"; here="$(cd "$(dirname "$0")" && pwd)"
mkdir -p "$out"
jh="${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}"
for c in "$here"/*.c; do
  [ -e "$c" ] || continue
  gcc -shared -fPIC -O1 -I"$jh/include" -I"$jh/include/linux" -o "$out/lib$(basename "$c" .c).so" "$c"
done
