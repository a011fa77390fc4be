#!/bin/sh
# Builds the engine stand-in (engine.c) with gcc into every library name the app loads: build.sh <out-dir> <jdk-home>
set -e
out=$1
jdk=$2
mkdir -p "$out"
gcc -shared -fPIC -O1 -I"$jdk/include" -I"$jdk/include/linux" -o "$out/libgnustl_shared.so" "$(dirname "$0")/engine.c"
for name in openal compress script iconv ogg vorbis vorbisfile curl autoupdater speex mqcj sutil push CrashHandler; do
	cp "$out/libgnustl_shared.so" "$out/lib$name.so"
done
