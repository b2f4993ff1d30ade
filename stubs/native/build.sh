#!/bin/sh
# Builds the stand-in for libez1101-jni (see ez1101-jni.c). Usage: build.sh <output .so path>
set -e
out=${1:?usage: build.sh <output .so path>}
jdk=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p "$(dirname "$out")"
gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" -o "$out" "$(dirname "$0")/ez1101-jni.c"
