#!/usr/bin/env bash
# Android part of the Maven build, run by maven-antrun-plugin in the 'initialize' phase.
#  1. unzip each AAR that maven-dependency-plugin copied to target/aar-files/<scope>/ into target/aar/<scope>/<name>/
#  2. merge every AAR's classes.jar (+ libs/*.jar) into target/classes (compile scope) or target/test-classes (test scope),
#     which Maven already puts on the compile / test class path
#  3. aapt (aapt1): R.java for the app package and every library package whose code reads its own R,
#     and target/resources.ap_ (binary resources for Robolectric)
# usage: android-build.sh <app.package> <target dir> <min sdk> <project dir>
set -euo pipefail
APP_PKG="$1"; TARGET="$2"; MIN_SDK="${3:-21}"
BASE="$(cd "$(dirname "$0")" && pwd)"
PROJECT="${4:-$BASE/..}"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }

extract() { # zip dest
  mkdir -p "$2"
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi
}

for scope_dir in "$TARGET"/aar-files/*/; do
  scope=$(basename "$scope_dir")
  case "$scope" in compile|provided|runtime|system) classes="$TARGET/classes";; *) classes="$TARGET/test-classes";; esac
  mkdir -p "$classes"
  for aar in "$scope_dir"*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    out="$TARGET/aar/$scope/$name"
    [ -f "$out/.done" ] && continue
    rm -rf "$out"; extract "$aar" "$out"
    for jar in "$out/classes.jar" "$out"/libs/*.jar; do
      if [ -f "$jar" ]; then extract "$jar" "$classes"; fi
    done
    rm -f "$classes/META-INF/MANIFEST.MF"
    # rewrite the few aapt2-only constructs that aapt1 rejects
    if [ -d "$out/res" ]; then python3 "$BASE/fix-aar-res.py" "$out/res"; fi
    touch "$out/.done"
  done
done

GEN="$TARGET/generated-sources/r"
APK="$TARGET/resources.ap_"
STAMP="$TARGET/aapt.stamp"
if [ -f "$STAMP" ] && [ -f "$APK" ] && [ -z "$(find "$PROJECT/src/main/res" "$PROJECT/src/main/assets" "$PROJECT/src/main/AndroidManifest.xml" "$TARGET/aar-files" -newer "$STAMP" -print -quit)" ]; then
  exit 0
fi

# app res first: aapt1 gives the first -S directory precedence, --auto-add-overlay adds the rest
res_args=(-S "$PROJECT/src/main/res")
for d in "$TARGET"/aar/compile/*/ "$TARGET"/aar/runtime/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "${d%/}/res"); fi
done
# R classes that the libraries' code reads (e.g. androidx/appcompat/R$styleable), found in the AARs' classes.jar
extra=$(for j in "$TARGET"/aar/compile/*/classes.jar "$TARGET"/aar/runtime/*/classes.jar; do
          if [ -f "$j" ]; then unzip -p "$j" '*.class'; fi; done \
        | grep -aoE '[a-z][a-z0-9_]*(/[a-z][a-z0-9_]*)+/R\$[a-z]+' \
        | sed 's|/R\$.*||; s|/|.|g' | grep -vx -e "$APP_PKG" | sort -u | paste -sd: -)
# this project's own R packages (the sources read R under these package names)
extra="$extra:com.velrotor.reader:com.velrotor.reader.base:dk.velrotor.news_modules:dk.velrotor.article_teaser:dk.velrotor.live_feed"
pkgs=(${extra//:/ })
rm -rf "$GEN"; mkdir -p "$GEN"
set -x
aapt package -f -m --auto-add-overlay --no-version-vectors \
  --min-sdk-version "$MIN_SDK" \
  -M "$PROJECT/src/main/AndroidManifest.xml" \
  -A "$PROJECT/src/main/assets" \
  -I "$FRAMEWORK" \
  "${res_args[@]}" \
  --extra-packages "$extra" \
  -J "$GEN" \
  -F "$APK"
{ set +x; } 2>/dev/null
touch "$STAMP"
echo "aapt: R.java for $APP_PKG + ${#pkgs[@]} library packages from $(( ${#res_args[@]} / 2 )) res dirs -> $APK"
