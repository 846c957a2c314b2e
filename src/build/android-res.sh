#!/usr/bin/env bash
# Run by exec-maven-plugin (generate-sources) from the project dir, after
# maven-dependency-plugin copied the AARs to target/aar/<scope>/<group>.<artifact>.aar.
# Puts every AAR's classes.jar on the class path (compile AARs -> target/classes,
# test AARs -> target/test-classes), then runs aapt once for R.java + resources.ap_
# and writes the test_config.properties that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/../.."
T=target FW=/usr/share/android-framework-res/framework-res.apk
res=() pkgs=()
for aar in $T/aar/*/*.aar; do
  d=${aar%.aar}; rm -rf "$d"; unzip -qo "$aar" -d "$d"
  case $aar in $T/aar/test/*) out=$T/test-classes ;; *) out=$T/classes ;; esac
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
  done
  [ "$out" = $T/classes ] || continue
  [ -d "$d/res" ] && res+=(-S "$d/res")
  [ -s "$d/R.txt" ] && pkgs+=("$(grep -om1 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
done
mkdir -p $T/generated-sources/r $T/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -I $FW -S src/main/res "${res[@]}" \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" \
  -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.zenrimex.cc.plugin
PROPS
