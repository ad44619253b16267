#!/bin/bash
# The resource step of the build (run by Maven at generate-sources): Debian's aapt over the app's res and
# every unpacked AAR's res makes R for the app and each library package, and the resource apk that
# Robolectric loads; each AAR's classes.jar is unpacked onto the classpath.
set -e
cd "$(dirname "$0")/.."
T=target; AAR=$T/aar; GEN=$T/generated-sources/r
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes/com/android/tools $GEN
pkgs=(); res=()
for f in "$AAR"/*.aar; do
  name=$(basename "$f" .aar); d=$AAR/$name
  [ -d "$d" ] || unzip -qo "$f" -d "$d"
  case "$name" in monitor|espresso-idling-resource) out=$T/test-classes;; *) out=$T/classes;; esac
  if [ ! -f "$d/.done" ]; then
    # aapt 1 rejects <id name="x"/> in values files
    [ -d "$d/res" ] && find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
    for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -f "$j" ] && { unzip -qqo "$j" -x 'META-INF/*' -d "$out" 2>/dev/null || [ $? = 11 ]; }; done
    touch "$d/.done"
  fi
  [ "$out" = "$T/classes" ] || continue
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && pkgs+=("$p")
  [ -d "$d/res" ] && res+=(-S "$d/res")
  [ -d "$d/assets" ] && res+=(-A "$d/assets")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I $FRAMEWORK -J $GEN -F $T/resources.ap_ --extra-packages "$extra"
B=$(pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$B/$T/resources.ap_
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_merged_assets=$B/src/main/assets
android_custom_package=com.zalladex.grammarlib
PROPS
