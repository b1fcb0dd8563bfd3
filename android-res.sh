#!/usr/bin/env bash
# Maven's generate-sources step: unpacks the AARs that maven-dependency-plugin copied (classes into
# target/classes, test-only ones into target/test-classes) and runs Debian's aapt over src/main/res
# and the AARs' res, making R.java and target/app.ap_, which Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")"
t=target
gen=$t/generated-sources/r
rm -rf "$t/aar" "$gen"
mkdir -p "$t/aar" "$gen" "$t/classes" "$t/test-classes"
res=(-S src/main/res)
pkgs=()
for scope in aars aars-test; do
  for f in "$t/$scope"/*.aar; do
    [ -e "$f" ] || continue
    d=$t/aar/$(basename "$f" .aar)
    unzip -q -o "$f" -d "$d"
    out=$t/classes; [ $scope = aars ] || out=$t/test-classes
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$out"
    [ $scope = aars ] || continue
    if [ -d "$d/res" ]; then
      # aapt v1 does not know the <id name=".."/> shorthand
      find "$d/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
      res+=(-S "$d/res")
    fi
    [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)")
  done
done
rm -f $t/{classes,test-classes}/{module-info.class,META-INF/MANIFEST.MF}
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)" -J "$gen" -F $t/app.ap_
