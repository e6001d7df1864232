#!/bin/bash
# Unpacks the AAR and apklib dependencies, runs Debian's aapt over the app's and the libraries'
# resources (R classes for the app and every library package, and the resource apk that
# Robolectric reads), and writes Robolectric's test_config.properties.
set -euo pipefail
base="$1"; target="$2"
framework=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt is missing: apt-get install aapt android-framework-res" >&2; exit 1; }

unpack() { # dir-of-archives dest-dir extension
  [ -d "$1" ] || return 0
  for f in "$1"/*."$3"; do
    [ -e "$f" ] || continue
    d="$2/$(basename "$f" ".$3")"
    if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "$f"); fi
  done
}
unpack "$target/aar-files" "$target/aars" aar
unpack "$target/test-aar-files" "$target/test-aars" aar
unpack "$target/apklib-files" "$target/apklibs" apklib

pkg_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -1; }

res_dirs=(-S "$base/src/main/res")
packages=()
for d in "$target"/aars/*/ "$target"/apklibs/*/; do
  [ -d "$d" ] || continue
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_dirs+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ] || { [ -d "$d/res" ] && [[ "$d" == *apklibs* ]]; }; then packages+=("$(pkg_of "$d/AndroidManifest.xml")"); fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -v '^$' | paste -sd: -)

# ViewPagerIndicator ships as source: only the classes the app uses are compiled.
mkdir -p "$target/generated-sources/apklib" "$target/generated-sources/r" "$target/assets"
for d in "$target"/apklibs/*/; do
  for f in CirclePageIndicator PageIndicator; do
    find "$d/src" -name "$f.java" -exec cp {} "$target/generated-sources/apklib/" \; 2>/dev/null || true
  done
done
for f in "$target"/generated-sources/apklib/*.java; do
  [ -e "$f" ] || continue
  p=$(sed -n 's/^package \(.*\);/\1/p' "$f"); mkdir -p "$target/generated-sources/apklib/${p//.//}"; mv "$f" "$target/generated-sources/apklib/${p//.//}/"
done
[ -d "$base/src/main/assets" ] && cp -r "$base/src/main/assets/." "$target/assets/"

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" "${res_dirs[@]}" -A "$target/assets" \
  -I "$framework" -J "$target/generated-sources/r" --extra-packages "$extra" \
  -F "$target/resources.ap_"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.creator.wassabiproductions
PROPS
