#!/bin/sh
# Builds the engine stand-in (engine.c) with gcc into libengine.so, and every library name the app loads as a small
# library that needs it (one engine, one state, whichever name or copy the JVM binds a native method through):
# build.sh <out-dir> <jdk-home>
set -e
out=$1
jdk=$2
mkdir -p "$out"
gcc -shared -fPIC -O1 -I"$jdk/include" -I"$jdk/include/linux" -o "$out/libengine.so" "$(dirname "$0")/engine.c"
echo 'void engine_stand_in(void) {}' > "$out/name.c"
dir=$(cd "$out" && pwd)
for name in gnustl_shared openal compress script iconv ogg vorbis vorbisfile curl autoupdater speex mqcj sutil push CrashHandler; do
	gcc -shared -fPIC -o "$out/lib$name.so" "$out/name.c" -L"$out" -Wl,--no-as-needed -lengine -Wl,-rpath,"$dir"
done
