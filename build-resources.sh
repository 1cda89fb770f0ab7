#!/bin/bash
# Run by Maven: unpacks the AARs' classes, then makes R and the resource APK with Debian's aapt.
set -e
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt > /dev/null || [ ! -f $FRAMEWORK ]; then
    apt-get update -q && apt-get install -y -q aapt android-framework-res
fi
mkdir -p target/classes target/generated-sources/r
resources=() packages=()
for aar in target/dependency/*.aar; do
    dir=${aar%.aar}
    rm -rf $dir && unzip -q $aar -d $dir
    [ -f $dir/classes.jar ] && unzip -q -o $dir/classes.jar -d target/classes
    if [ -s $dir/R.txt ]; then
        [ -d $dir/res ] && resources+=(-S $dir/res)
        packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $dir/AndroidManifest.xml))
    fi
done
for res in $(cd stubs && find * -type d -name res); do
    resources+=(-S stubs/$res)
    package=${res%/res}
    packages+=(${package//\//.})
done
[ -d src/main/assets ] && resources+=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${resources[@]}" \
    -I $FRAMEWORK -J target/generated-sources/r -F target/app.apk --extra-packages $(IFS=:; echo "${packages[*]}")
