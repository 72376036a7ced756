#!/usr/bin/env bash
# Run by Maven in generate-sources. Unpacks the AARs that copy-dependencies placed in target/aars
# and target/test-aars, links the app's resources with theirs through Debian's aapt v1 (R classes
# in target/generated-sources/r, resources and assets in target/resources.ap_), and puts each
# AAR's classes beside the app's (test AARs beside the tests').
set -euo pipefail
cd "$(dirname "$0")/.."
top=$PWD/target
rm -rf "$top/aar" && mkdir -p "$top/aar" "$top/classes" "$top/test-classes" "$top/generated-sources/r"

res=(-S src/main/res)
packages=()
for aar in "$top"/aars/*.aar "$top"/test-aars/*.aar; do
	[ -e "$aar" ] || continue
	dir=$top/aar/$(basename "$aar" .aar)
	mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
	if [ -f "$dir/classes.jar" ]; then
		case $aar in
			"$top"/test-aars/*) (cd "$top/test-classes" && jar xf "$dir/classes.jar") ;;
			*) (cd "$top/classes" && jar xf "$dir/classes.jar") ;;
		esac
	fi
	# aapt v1 knows no aapt2 shorthand for ids
	find "$dir/res" -path '*/values*/*.xml' -exec sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} + 2>/dev/null || true
	[ -d "$dir/res" ] && res+=(-S "$dir/res")
	packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
	-I /usr/share/android-framework-res/framework-res.apk \
	-J "$top/generated-sources/r" -F "$top/resources.ap_" -A src/main/assets \
	"${res[@]}" --extra-packages "$extra"
