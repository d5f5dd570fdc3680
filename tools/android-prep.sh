#!/usr/bin/env bash
# Prepares the Android side of the Maven build: the source tree of the build list, the AARs'
# classes on the class paths, and the resources compiled by Debian's aapt into R classes and the
# binary resource table Robolectric loads.
set -euo pipefail
base=$1; target=$2; list=$3
cd "$base"

# 1. Sources: the first commit's files named in the build list, and every file added since.
src=$target/src-build
rm -rf "$src"; mkdir -p "$src"
root=$(git rev-list --max-parents=0 HEAD | tail -n 1)
git ls-tree -r --name-only "$root" -- src/main/java | sed 's|^src/main/java/||' | sort > "$target/first-commit.txt"
printf '%s\n' $list | sort > "$target/build-list.txt"
(cd src/main/java && find . -type f | sed 's|^\./||' | sort) > "$target/all-files.txt"
{ comm -23 "$target/all-files.txt" "$target/first-commit.txt"; cat "$target/build-list.txt"; } | sort -u |
  while read -r f; do mkdir -p "$src/$(dirname "$f")"; cp "src/main/java/$f" "$src/$f"; done

# 2. AARs: classes into target/classes (compile scope) or target/test-classes (the rest).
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

# 3. Resources.
rm -rf "$target/generated-sources/r"; mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${resargs[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "$pkgs"
