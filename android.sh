#!/usr/bin/env bash
# What Maven can't do for an Android build: unpacks each AAR, puts its classes.jar's classes beside
# the app's, and makes R (for the app and every androidx package) and the binary resource table with
# Debian's aapt v1. Arguments: the copied AARs' folder, the classes folder, the folder for R.java,
# the resource table to write.
set -euo pipefail
aars=$1 classes=$2 gen=$3 out=$4
cd "$(dirname "$0")"
args=() packages=()
mkdir -p "$classes" "$gen"
for aar in $(find "$aars" -name '*.aar' | sort); do
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
    [ -f "$dir/classes.jar" ] && (cd "$classes" && jar xf "$dir/classes.jar")
    case $aar in */androidx/*) ;; *) continue ;; esac
    [ -d "$dir/res" ] || continue
    # aapt v1 does not know aapt2's short form <id name="x"/>.
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
rm -rf "$classes/META-INF"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${args[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -J "$gen" -F "$out"
