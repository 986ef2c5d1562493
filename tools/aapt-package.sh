#!/usr/bin/env bash
# Android resources and AAR classes for a Maven + Robolectric build (no Android SDK, no Gradle).
# Run by exec-maven-plugin in phase generate-sources, after maven-dependency-plugin has copied
# every AAR dependency to target/aars/main (compile+runtime scope) and target/aars/test (test).
#  1. unpack each AAR to target/aars/<scope>/<name>/ and patch its res/ for aapt v1
#  2. extract its classes.jar and libs/*.jar into target/classes (main) or target/test-classes
#     (test): directories Maven already has on the compile / test class path
#  3. aapt (Debian, Android 10): app res + every main AAR's res, linked against framework-res.apk
#       -> target/generated-sources/r/<app package>/R.java, target/R.txt
#       -> target/resources.ap_   (resource APK that Robolectric loads)
#  4. one R.java per library package, holding the fields of that library's R.txt
#  5. target/test-classes/com/android/tools/test_config.properties for Robolectric
# Needs: apt-get install aapt android-framework-res unzip
# Usage: aapt-package.sh <basedir> <builddir> <app package> <framework-res.apk>
set -euo pipefail
base=$1 out=$2 pkg=$3 framework=$4
manifest=$base/src/main/AndroidManifest.xml
gen=$out/generated-sources/r
apk=$out/resources.ap_

for tool in aapt unzip; do
  command -v $tool >/dev/null || { echo "$tool not found: apt-get install aapt android-framework-res unzip" >&2; exit 1; }
done
[ -f "$framework" ] || { echo "$framework missing: apt-get install android-framework-res" >&2; exit 1; }

# aapt v1 rejects things that AARs built for aapt2 contain; rewrite them in the unpacked copy:
#  <id name="x"/>                      "Found tag id where item is expected"
#  <attr format=".." name="android:x"/> in a styleable: "Attribute "android:x" has already been defined"
#  "@id/x" before the "@+id/x" in a layout: "No resource found that matches the given name"
#  <dimen>30%</dimen>                  "Fraction types not allowed"           (material >= 1.6)
#  res/*-v31 (API 31 framework refs)   "No resource found ... @android:color/system_neutral1_1000"
#                                       (material >= 1.6; framework-res.apk is API 29)
fix_res() {
  [ -d "$1/res" ] || return 0
  find "$1/res" -path '*/values*/*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
    -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
    -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
  find "$1/res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
  rm -rf "$1"/res/*-v3[1-9] "$1"/res/*-v3[1-9]-*
}

unpack() { # <dir with *.aar> <classes dir>
  local aar d j
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    d=${aar%.aar}
    rm -rf "$d"; mkdir -p "$d"
    unzip -q -o "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -q -o "$j" -d "$2"
    done
    fix_res "$d"
  done
}
unpack "$out/aars/main" "$out/classes"
unpack "$out/aars/test" "$out/test-classes"

# 3. aapt: the first -S wins on a duplicate; with --auto-add-overlay the rest are overlays
args=(-S "$base/src/main/res")
[ -d "$base/src/main/assets" ] && args+=(-A "$base/src/main/assets")
for d in "$out"/aars/main/*/; do
  [ -d "${d}res" ] && args+=(-S "${d}res")
  [ -d "${d}assets" ] && args+=(-A "${d}assets")
done
rm -rf "$gen"; mkdir -p "$gen"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$manifest" -I "$framework" "${args[@]}" \
  -J "$gen" --output-text-symbols "$out" -F "$apk"

# 4. Library classes refer to <library package>.R, which no AAR contains (only R.txt). Write one R
# per library with a non-empty R.txt: the fields of its R.txt, valued as in the app's R.txt (as
# Gradle does; aapt --extra-packages would copy the whole app R, ~2 MB, into every package).
for d in "$out"/aars/main/*/; do
  [ -s "${d}R.txt" ] || continue
  p=$(tr '\n' ' ' < "${d}AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
  [ -n "$p" ] && [ "$p" != "$pkg" ] || continue
  mkdir -p "$gen/${p//.//}"
  awk -v pkg="$p" '
    FNR == NR { want[$2 " " $3] = 1; next }
    ($2 " " $3) in want {
      v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v)
      body[$2] = body[$2] "    public static " $1 " " $3 " = " v ";\n"
    }
    END {
      printf "package %s;\n\npublic final class R {\n", pkg
      for (t in body) printf "  public static final class %s {\n%s  }\n", t, body[t]
      print "}"
    }' "${d}R.txt" "$out/R.txt" > "$gen/${p//.//}/R.java"
done

# 5. What Robolectric 4.18.1 reads when not run by Gradle (DefaultManifestFactory)
cfg=$out/test-classes/com/android/tools
mkdir -p "$cfg"
cat > "$cfg/test_config.properties" <<EOF
android_merged_manifest=$manifest
android_resource_apk=$apk
android_custom_package=$pkg
EOF
