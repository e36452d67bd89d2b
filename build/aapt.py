#!/usr/bin/env python3
"""The build's resource step (run by Maven at generate-sources).

1. Unpacks every AAR that Maven copied to target/aar/, and unzips its classes into target/classes.
2. Copies each AAR's res/ to target/aar-res/, with the three text fixes that aapt 1 needs.
3. Runs aapt once per flavour: the R classes of the app (com.evtalor.ezywatermark.R) and of every
   library, and the resource package target/resources-<flavour>.ap_ with the flavour's manifest.
4. Writes target/robolectric-<flavour>/com/android/tools/test_config.properties for Robolectric.

Usage: aapt.py <project dir> <local Maven repository>
"""
import glob
import os
import re
import shutil
import subprocess
import sys
import zipfile

BASE, REPO = sys.argv[1], sys.argv[2]
TARGET = os.path.join(BASE, 'target')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
ANDROID_ALL = 'org/robolectric/android-all/15-robolectric-14663667-2/android-all-15-robolectric-14663667-2.jar'
NAMESPACE = 'com.evtalor.ezywatermark'
FLAVOURS = {'image': 'com.evtalor.ezywatermarklite', 'video': 'com.evtalor.ezyvideowatermarklite'}
# Packages whose R classes the app's own sources declare; aapt must not write them again.
OWN_R = {'com.github.syvilia.android.helloworld', 'com.google.android.gms.plus', 'com.google.android.play.core.client'}
# Libraries that only need their classes on the class path (their resources would clash with AndroidX's).
CLASSES_ONLY = re.compile(r'^(appcompat-v7|support-.*|animated-vector-drawable)$')


def extract_classes(aar, name):
    stamp = os.path.join(TARGET, 'classes', '.aar-' + name)
    if os.path.exists(stamp):
        return
    for jar in [os.path.join(aar, 'classes.jar')] + glob.glob(os.path.join(aar, 'libs', '*.jar')):
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                for entry in z.namelist():
                    if not entry.startswith('META-INF/'):
                        z.extract(entry, os.path.join(TARGET, 'classes'))
    open(stamp, 'w').close()


def fixed_res(aar, name):
    """A copy of the AAR's res/ that aapt 1 reads."""
    src = os.path.join(aar, 'res')
    dst = os.path.join(TARGET, 'aar-res', name)
    if os.path.exists(dst):
        return dst
    shutil.copytree(src, dst)
    for path in glob.glob(os.path.join(dst, '*', '*.xml')):
        text = open(path, encoding='utf-8').read()
        if os.path.basename(os.path.dirname(path)).startswith('values'):
            text = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
            text = re.sub(r'<attr\b[^>]*name="android:[^"]*"[^>]*>',
                          lambda m: re.sub(r'\s+format="[^"]*"', '', m.group(0)), text)
        else:
            text = text.replace('="@id/', '="@+id/')
        open(path, 'w', encoding='utf-8').write(text)
    return dst


def newer_attrs_package():
    """A tiny framework-style package that declares attributes newer than API 29 (android:lStar)."""
    out = os.path.join(TARGET, 'attrs', 'attrs.apk')
    if os.path.exists(out):
        return out
    consts = subprocess.run(['javap', '-constants', '-classpath', os.path.join(REPO, ANDROID_ALL), 'android.R$attr'],
                            capture_output=True, text=True, check=True).stdout
    lstar = int(re.search(r'\blStar = (-?\d+)', consts).group(1))
    res = os.path.join(TARGET, 'attrs', 'res', 'values')
    os.makedirs(res, exist_ok=True)
    open(os.path.join(res, 'attrs.xml'), 'w').write(
        '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x%08x"/></resources>\n' % lstar)
    manifest = os.path.join(TARGET, 'attrs', 'AndroidManifest.xml')
    open(manifest, 'w').write('<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n')
    subprocess.run(['aapt', 'package', '-f', '-x', '-M', manifest, '-S', os.path.dirname(res), '-F', out], check=True)
    return out


def main():
    res_dirs, packages = [], ['com.jalravo.classicmaterialtimepicker']
    for archive in sorted(glob.glob(os.path.join(TARGET, 'aar', '*.aar'))):
        name = os.path.basename(archive)[:-4]
        aar = os.path.join(TARGET, 'aar', name)
        if not os.path.isdir(aar):
            with zipfile.ZipFile(archive) as z:
                z.extractall(aar)
        extract_classes(aar, name)
        if CLASSES_ONLY.match(name):
            continue
        manifest = open(os.path.join(aar, 'AndroidManifest.xml'), encoding='utf-8').read()
        package = re.search(r'package="([^"]+)"', manifest).group(1)
        if package not in OWN_R and package not in packages:
            packages.append(package)
        if os.path.isdir(os.path.join(aar, 'res')) and os.listdir(os.path.join(aar, 'res')):
            res_dirs.append(fixed_res(aar, name))

    app_manifest = open(os.path.join(BASE, 'src', 'main', 'AndroidManifest.xml'), encoding='utf-8').read()
    generated = os.path.join(TARGET, 'generated-sources', 'r')
    attrs = newer_attrs_package()
    for flavour, package in FLAVOURS.items():
        manifest_dir = os.path.join(TARGET, 'manifest-' + flavour)
        os.makedirs(manifest_dir, exist_ok=True)
        manifest = os.path.join(manifest_dir, 'AndroidManifest.xml')
        text = re.sub(r'package="[^"]+"', 'package="%s"' % package, app_manifest, count=1)
        open(manifest, 'w', encoding='utf-8').write(text.replace('${applicationId}', package))

        apk = os.path.join(TARGET, 'resources-%s.ap_' % flavour)
        cmd = ['aapt', 'package', '-f', '--auto-add-overlay', '--no-version-vectors', '-M', manifest]
        for res in [os.path.join(BASE, 'src', 'main', 'res')] + res_dirs:
            if os.path.isdir(res):
                cmd += ['-S', res]
        cmd += ['-I', FRAMEWORK, '-I', attrs, '-F', apk,
                '--custom-package', NAMESPACE, '--extra-packages', ':'.join(packages)]
        assets = os.path.join(BASE, 'src', 'main', 'assets')
        if os.path.isdir(assets):
            cmd += ['-A', assets]
        if flavour == 'image':
            os.makedirs(generated, exist_ok=True)
            cmd += ['-m', '-J', generated]
        run = subprocess.run(cmd, capture_output=True, text=True)
        # aapt warns on every use of the attribute ids it does not know (lStar); the rest is shown.
        sys.stderr.write(''.join(l + '\n' for l in run.stderr.splitlines() if 'beyond type entryCount' not in l
                                 and 'entry count inconsistent' not in l))
        if run.returncode:
            sys.exit(run.returncode)

        config = os.path.join(TARGET, 'robolectric-' + flavour, 'com', 'android', 'tools')
        os.makedirs(config, exist_ok=True)
        with open(os.path.join(config, 'test_config.properties'), 'w') as f:
            f.write('android_merged_manifest=%s\n' % manifest)
            f.write('android_merged_resources=%s\n' % os.path.join(BASE, 'src', 'main', 'res'))
            f.write('android_merged_assets=%s\n' % assets)
            f.write('android_resource_apk=%s\n' % apk)
            f.write('android_custom_package=%s\n' % NAMESPACE)


main()
