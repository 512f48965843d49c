#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-sources) right after
# maven-dependency-plugin wrote the paths of all resolved AARs to target/aars.txt.
#  1. unpack each AAR to target/aar/<name>/ and its classes.jar (+ libs/*.jar) into
#     target/classes, so javac and surefire see the library classes;
#  2. rewrite the few aapt2-only constructs in library res/ that Debian's aapt (v1,
#     API 29 framework) rejects;
#  3. one aapt run: R.java for the app and every library package with resources, plus
#     the binary resource apk that Robolectric loads;
#  4. write Robolectric's com/android/tools/test_config.properties.
# Needs: apt-get install aapt android-framework-res unzip
set -euo pipefail
T=$(cd "${1:-target}" && pwd)          # build directory
SRC=$(pwd)/src/main
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && command -v unzip >/dev/null && [ -f "$FRAMEWORK" ] ||
  { echo "android-prep.sh needs: apt-get install aapt android-framework-res unzip" >&2; exit 1; }

rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"

res=(); pkgs=(); n=0
IFS=: read -r -a aars < "$T/aars.txt" || true    # one line, ':'-separated, no final newline
for f in "${aars[@]}"; do
  n=$((n + 1)); d=$T/aar/$n-$(basename "$f" .aar)  # numbered: artifactIds like "common" recur
  unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$T/classes"; fi
  done
  # library package (for --extra-packages) only if the library has resource symbols
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -s "$d/R.txt" ] && [ -n "$p" ]; then pkgs+=("$p"); fi
  [ -d "$d/res" ] || continue

  # Resources qualified for API > 29 (values-v31, color-v31...) use attrs/colors that the
  # API 29 framework-res lacks; nothing the library code references lives only there.
  find "$d/res" -mindepth 1 -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)' -exec rm -rf {} +
  # aapt2 -> aapt1:  <id name=".."/> must be <item type="id" name=".."/>;  a percentage
  # <dimen> must be an <item type="dimen">;  an android: attr inside a declare-styleable may
  # not repeat a format (constraintlayout);  android:lStar (API 31, androidx.core >= 1.7)
  # is unknown to API 29 framework-res, so declare a local attr "android_lStar" instead:
  # that keeps the R.styleable.ColorStateListItem_android_lStar field that core's
  # ColorStateListInflaterCompat reads when SDK_INT >= 31 (deleting it => NoSuchFieldError).
  find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i \
    -e 's/<id name=/<item type="id" name=/g' \
    -e 's|<dimen name="\([^"]*\)">\([^<]*%\)</dimen>|<item name="\1" type="dimen">\2</item>|g' \
    -e 's/<attr format="[^"]*" name="\(android:[^"]*\)"/<attr name="\1"/g' \
    -e 's|<attr name="android:lStar"/>|<attr name="android_lStar" format="float"/>|g' {} +
  # aapt2 creates every id met as @+id; aapt1 fails on a forward @id reference: declare them.
  mkdir -p "$d/res/values"
  { echo '<resources>'
    grep -rhoE '@\+id/[A-Za-z0-9_]+' "$d/res" | sort -u | sed 's|@+id/\(.*\)|<item type="id" name="\1"/>|' || true
    echo '</resources>'; } > "$d/res/values/aapt1-ids.xml"
  res+=(-S "$d/res")
done

assets=(); if [ -d "$SRC/assets" ]; then assets=(-A "$SRC/assets"); fi
# The app's res first: with several -S dirs and --auto-add-overlay the first match wins.
aapt package -f -m --auto-add-overlay --no-crunch \
  -M "$SRC/AndroidManifest.xml" -I "$FRAMEWORK" \
  -S "$SRC/res" "${res[@]}" "${assets[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"

# Robolectric 4.18.1 (DefaultManifestFactory) reads only these keys (+ android_custom_package)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$SRC/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
EOF
