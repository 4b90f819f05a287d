#!/usr/bin/env bash
# Does the Android build's part that Maven has no plugin for:
#  - the source tree the compilers see (src/main/java less the pom's build.excludes);
#  - the AARs' classes on the class path and their resources beside the app's;
#  - R.java and resources.ap_ from aapt, and Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$PWD
t=$base/target
fw=/usr/share/android-framework-res/framework-res.apk
[ -f "$fw" ] || { echo "missing $fw: apt-get install aapt android-framework-res" >&2; exit 1; }

# 1. Sources: a tree of links to every file that is not excluded.
rm -rf "$t/sources"; mkdir -p "$t/sources"
excludes=$(echo "${BUILD_EXCLUDES:-}" | sed 's/^[[:space:]]*//;s/[[:space:]]*$//' | grep -v '^$' || true)
(cd src/main/java && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's|^\./||') | sort | while read -r f; do
  skip=
  while read -r e; do
    [ -n "$e" ] || continue
    case "$f" in "$e"|"$e"/*) skip=1; break;; esac
  done <<< "$excludes"
  [ -n "$skip" ] && continue
  mkdir -p "$t/sources/$(dirname "$f")"
  ln -s "$base/src/main/java/$f" "$t/sources/$f"
done

# 2. AARs: unpack once per version; classes go first on the class path.
mkdir -p "$t/aar/x" "$t/classes" "$t/test-classes"
set_now=$( (ls "$t/aar/main"; ls "$t/aar/test" | sed 's/^/test:/') | md5sum)
if [ "$(cat "$t/aar/set.md5" 2>/dev/null)" != "$set_now" ]; then
  rm -rf "$t/classes" "$t/test-classes"; mkdir -p "$t/classes" "$t/test-classes"
  echo "$set_now" > "$t/aar/set.md5"
fi
unpack() { # aar dir classes-dir
  local aar=$1 dir=$2 out=$3
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
    # aapt (v1) knows <item type="id">, not aapt2's <id>.
    if [ -d "$dir/res" ]; then
      { grep -rl '<id name=' "$dir/res" 2>/dev/null || true; } | xargs -r sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g'
    fi
    touch "$dir/.done"
  fi
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out" -x "META-INF/*" 2>/dev/null || true
  # Kotlin finds an AAR's top-level functions (viewModelScope, SharedPreferences.edit) by its module file.
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" 'META-INF/*.kotlin_module' -d "$out" 2>/dev/null || true
  for j in "$dir"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$out" -x "META-INF/*" 2>/dev/null || true; done
  return 0
}
res_args=(); res_dirs=(); pkgs=()
for aar in "$t"/aar/main/*.aar; do
  n=$(basename "$aar" .aar); d="$t/aar/x/$n"
  unpack "$aar" "$d" "$t/classes"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); res_dirs+=("$d/res"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && [ -d "$d/res" ] && pkgs+=("$p")
done
for aar in "$t"/aar/test/*.aar; do
  n=$(basename "$aar" .aar)
  [ -f "$t/aar/main/$n.aar" ] && continue
  unpack "$aar" "$t/aar/x/test-$n" "$t/test-classes"
done

# 3. Framework resources that the API 29 framework-res.apk lacks get their real ids from android-all.
if [ ! -f "$t/aar/framework-resources.txt" ]; then
  aapt dump resources "$fw" 2>/dev/null | sed -n 's/.*spec resource 0x[0-9a-f]* android:\([a-z]*\/[^:]*\):.*/\1/p' | sort -u > "$t/aar/framework-resources.txt"
fi
names=$( { grep -rhoE '\?android:(attr/)?[A-Za-z0-9_]+' src/main/res "${res_dirs[@]}" 2>/dev/null | sed -E 's#\?android:(attr/)?#attr/#';
           grep -rhoE '@android:[a-z]+/[A-Za-z0-9_.]+' src/main/res "${res_dirs[@]}" 2>/dev/null | sed 's#@android:##';
           grep -rhoE 'name="android:[A-Za-z0-9_]+"' src/main/res "${res_dirs[@]}" 2>/dev/null | sed -E 's#name="android:([^"]+)"#attr/\1#';
           grep -rhoE 'android:[A-Za-z0-9_]+=' src/main/res "${res_dirs[@]}" 2>/dev/null | sed -E 's#android:([^=]+)=#attr/\1#'; } | sort -u)
missing=$(comm -23 <(echo "$names" | grep -v '^$' | sort -u) "$t/aar/framework-resources.txt" || true)
extra=()
if [ -n "$missing" ]; then
  fx="$t/aar/framework-extra"; rm -rf "$fx"; mkdir -p "$fx/res/values"
  echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$fx/AndroidManifest.xml"
  {
    echo '<resources>'
    while read -r r; do
      type=${r%%/*}; name=${r#*/}; jname=${name//./_}
      id=$(javap -cp "$ANDROID_ALL_JAR" -constants "android.R\$$type" 2>/dev/null | sed -n "s/.* $jname = \(-\{0,1\}[0-9]*\);/\1/p" | head -1)
      [ -n "$id" ] || continue
      hex=$(printf '0x%08x' $(( id & 0xffffffff )))
      case $type in
        attr) echo "  <attr name=\"$name\" format=\"float\"/>";;
        style) echo "  <style name=\"$name\"/>";;
        string) echo "  <string name=\"$name\"></string>";;
        color) echo "  <color name=\"$name\">#0</color>";;
        dimen) echo "  <dimen name=\"$name\">0dp</dimen>";;
        *) echo "  <item type=\"$type\" name=\"$name\"/>";;
      esac
      echo "  <public type=\"$type\" name=\"$name\" id=\"$hex\"/>"
    done <<< "$missing"
    echo '</resources>'
  } > "$fx/res/values/public.xml"
  aapt package -f -x -M "$fx/AndroidManifest.xml" -S "$fx/res" -I "$fw" -F "$t/aar/framework-extra.apk" 2>&1 | grep -vE 'entry count inconsistent|is beyond type entryCount' || true
  extra=(-I "$t/aar/framework-extra.apk")
fi

# 4. aapt: R for the app and every library package, and the resource apk Robolectric reads.
rm -rf "$t/generated-sources/aapt"; mkdir -p "$t/generated-sources/aapt"
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
IFS=:; extra_pkgs="${pkgs[*]}"; unset IFS
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -I "$fw" "${extra[@]}" \
  -S src/main/res "${res_args[@]}" "${assets[@]}" \
  ${extra_pkgs:+--extra-packages "$extra_pkgs"} \
  -J "$t/generated-sources/aapt" -F "$t/resources.ap_" 2>&1 | grep -vE 'entry count inconsistent|is beyond type entryCount' || true
[ -f "$t/generated-sources/aapt/com/galvafen/melomania/R.java" ] || { echo "aapt failed" >&2; exit 1; }

# 5. Where Robolectric finds the manifest, resources and assets.
mkdir -p "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.galvafen.melomania
EOF
