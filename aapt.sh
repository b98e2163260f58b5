#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aar-files and runs Debian's aapt over the app's
# res and theirs: R.java into target/generated-sources/r, target/resources.ap_ for Robolectric.
set -euo pipefail
BASEDIR=${1:?basedir}
TARGET=${2:?build directory}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
GEN=$TARGET/generated-sources/r

command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK not found: apt-get install android-framework-res" >&2; exit 1; }

rm -rf "$GEN"; mkdir -p "$GEN" "$TARGET/classes" "$TARGET/test-classes"

unpack_classes() { # $1 = aar dir, $2 = destination
  local j
  for j in "$1/classes.jar" "$1"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi
  done
}

rm -rf "$TARGET/aar"
main_aars=()
explode() { # $1 = dir of .aar files, $2 = where their classes go, $3 = "main" to remember the dir
  local f d
  for f in "$1"/*.aar; do
    [ -f "$f" ] || continue
    d=$TARGET/aar/$(basename "$f" .aar)
    mkdir -p "$d"; unzip -qo "$f" -d "$d"
    unpack_classes "$d" "$2"
    if [ "${3:-}" = main ]; then main_aars+=("$d"); fi
  done
}
explode "$TARGET/aar-files/main" "$TARGET/classes" main
explode "$TARGET/aar-files/test" "$TARGET/test-classes"

sanitize() { # $1 = res dir
  find "$1" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g'
}

res_args=(); pkgs=()
for d in "${main_aars[@]}"; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    sanitize "$d/res"
    res_args+=(-S "$d/res")
  fi
  # an R class is needed for every AAR that declares resources (non-empty R.txt)
  if [ -s "$d/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    if [ -n "$pkg" ]; then pkgs+=("$pkg"); fi
  fi
done

extra=()
if [ ${#pkgs[@]} -gt 0 ]; then extra=(--extra-packages "$(IFS=:; echo "${pkgs[*]}")"); fi

aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" \
  -I "$FRAMEWORK" \
  -S "$BASEDIR/src/main/res" "${res_args[@]}" \
  -J "$GEN" "${extra[@]}" \
  -F "$TARGET/resources.ap_"
