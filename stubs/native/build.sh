#!/usr/bin/env bash
# Builds the stand-in native libraries (ssolid.c) into target/native: libssolidac65.so and
# libssolidsma65.so, for -Djava.library.path=target/native. Needs gcc and a JDK (JAVA_HOME or javac).
set -euo pipefail
cd "$(dirname "$0")/../.."
jdk=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p target/native
for lib in ssolidac65 ssolidsma65; do
    gcc -shared -fPIC -O2 -Wall -I"$jdk/include" -I"$jdk/include/linux" -o target/native/lib$lib.so stubs/native/ssolid.c
done
