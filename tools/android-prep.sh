#!/usr/bin/env bash
# Prepares the Android side of the Maven build: the AARs' classes on the class paths, and the resources compiled by Debian's aapt into R classes and the
# binary resource table Robolectric loads.
set -euo pipefail
base=$1; target=$2
cd "$base"

# 1. AARs: classes into target/classes (compile scope) or target/test-classes (the rest).
pkgs=com.allalix.hfs:com.allalix.user:com.allalix.app_tools
resargs=()
for kind in main test; do
  out=$target/classes; [ $kind = test ] && out=$target/test-classes
  mkdir -p "$out"
  for aar in "$target"/aar/$kind/*.aar; do
    [ -e "$aar" ] || continue
    dir=$target/aar/x/$(basename "$aar" .aar)
    rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -q -o "$jar" -d "$out" -x 'META-INF/*'
    done
    if [ $kind = main ] && [ -d "$dir/res" ]; then
      find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i -E \
        -e 's|<id name="([^"]*)"\s*/>|<item type="id" name="\1"/>|g' \
        -e 's|(<attr name="android:[^"]*") format="[^"]*"|\1|g' \
        -e 's|<attr format="[^"]*" (name="android:[^"]*")|<attr \1|g' {} +
      # aapt v1 refuses a layout's @id/x before its @+id/x: declare it at each use.
      find "$dir/res" -path '*layout*' -name '*.xml' -exec sed -i 's|"@id/|"@+id/|g' {} +
      resargs+=(-S "$dir/res")
      p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
      [ -n "$p" ] && pkgs=$pkgs:$p
    fi
  done
done

# 2. Resources.
rm -rf "$target/generated-sources/r"; mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${resargs[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "$pkgs"
