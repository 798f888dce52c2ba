#!/usr/bin/env bash
# Android build steps that Maven has no plugin for: unpacks the support-library AARs onto the
# class path, links the resources with Debian's aapt into R classes and the resource apk that
# Robolectric reads, and compiles the native-lib stand-in for this machine.
# Usage: build/android.sh <target dir> <java home>
set -euo pipefail
target=$1 jdk=$2
res_dirs=() packages=()
unpack() { # unpack <aar> <classes dir>
  local dir=$target/aar-unpacked/$(basename "$1" .aar)
  rm -rf "$dir" && mkdir -p "$dir" "$2"
  unzip -q -o "$1" -d "$dir"
  [[ -f $dir/classes.jar ]] && unzip -q -o "$dir/classes.jar" -d "$2" -x 'META-INF/*'
  for jar in "$dir"/libs/*.jar; do [[ -f $jar ]] && unzip -q -o "$jar" -d "$2" -x 'META-INF/*'; done
  if [[ -s $dir/R.txt ]]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    [[ -d $dir/res ]] && res_dirs+=(-S "$dir/res")
  fi
  return 0
}
for aar in "$target"/aar/*.aar; do unpack "$aar" "$target/classes"; done
for aar in "$target"/aar-all/*.aar; do
  [[ -f $target/aar/$(basename "$aar") ]] || unpack "$aar" "$target/test-classes"
done
mkdir -p "$target/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id --extra-packages "$extra" \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
mkdir -p "$target/native"
gcc -shared -fPIC -O1 -I"$jdk/include" -I"$jdk/include/linux" \
  -o "$target/native/libnative-lib.so" stubs/native/native-lib.c
