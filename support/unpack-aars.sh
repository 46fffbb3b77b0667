#!/bin/bash
# Unpacks each copied AAR into target/aar/<name>/ and its classes.jar into target/classes;
# the test AAR (androidx.test monitor) only into target/test-aar/<name>/classes.jar.
set -e
target="$1"
mkdir -p "$target/classes"
for kind in aar test-aar; do
  for aar in "$target/$kind"/*.aar; do
    dir="${aar%.aar}"
    rm -rf "$dir" && mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    if [ "$kind" = aar ] && [ -f "$dir/classes.jar" ]; then
      (cd "$target/classes" && jar xf "$dir/classes.jar")
    fi
  done
done
rm -rf "$target/classes/META-INF"
