#!/bin/bash
# Compiles the app's res together with the res/ of every unpacked AAR, with Debian's aapt (aapt1).
# Writes R.java for the app package and for every AAR package (--extra-packages), the
# resources apk for Robolectric, and com/android/tools/test_config.properties.
# usage: aapt.sh <the app's src/main> <dir holding the unpacked AARs> <build dir>
set -euo pipefail
MAIN=$1; AARS=$2; OUT=$3
FW=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW missing: apt-get install -y android-framework-res" >&2; exit 1; }
GEN=$OUT/generated-sources/r
RES_OUT=$OUT/generated-test-resources/robolectric
rm -rf "$GEN"; mkdir -p "$GEN" "$RES_OUT/com/android/tools"

libres=(); pkgs=()
while IFS= read -r m; do
  d=$(dirname "$m")
  pkg=$(grep -o 'package="[^"]*"' "$m" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] && pkgs+=("$pkg")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then libres+=(-S "$d/res"); fi
done < <(find "$AARS" -name AndroidManifest.xml | sort)
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

assets=()
[ -d "$MAIN/assets" ] && assets=(-A "$MAIN/assets")

# -S order = priority: the app's res first, then the libraries'
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MAIN/AndroidManifest.xml" \
  -S "$MAIN/res" "${libres[@]}" "${assets[@]}" \
  -I "$FW" -J "$GEN" --extra-packages "$extra" \
  -F "$OUT/resources.ap_"

cat > "$RES_OUT/com/android/tools/test_config.properties" <<P
android_merged_manifest=$MAIN/AndroidManifest.xml
android_resource_apk=$OUT/resources.ap_
android_custom_package=$(grep -o 'package="[^"]*"' "$MAIN/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
P
echo "aapt: $(find "$GEN" -name R.java | wc -l) R.java files, ${#pkgs[@]} AAR packages"
