#!/usr/bin/env python3
"""Build step run by Maven in generate-sources, after the AARs are copied to target/aar/{main,test}:
unpacks each AAR's classes.jar onto the class path (the test-only ones onto the test class path),
makes R and the resource package with aapt, and writes Robolectric's test_config.properties."""
import io, os, re, shutil, subprocess, zipfile

T = 'target'
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'

def aars(scope):
    d = os.path.join(T, 'aar', scope)
    return {f: os.path.join(d, f) for f in sorted(os.listdir(d)) if f.endswith('.aar')}

main, test = aars('main'), aars('test')
res_dirs, packages = [], []
for name, path in list(main.items()) + [(n, p) for n, p in test.items() if n not in main]:
    with zipfile.ZipFile(path) as aar:
        zipfile.ZipFile(io.BytesIO(aar.read('classes.jar'))).extractall(
            os.path.join(T, 'classes' if name in main else 'test-classes'))
        if name not in main:
            continue
        if 'R.txt' in aar.namelist() and aar.read('R.txt').strip():
            packages.append(re.search(rb'package="([^"]+)"', aar.read('AndroidManifest.xml')).group(1).decode())
        res = [n for n in aar.namelist() if n.startswith('res/') and not n.endswith('/')]
        if res:
            out = os.path.join(T, 'aar', 'res', name[:-4])
            shutil.rmtree(out, ignore_errors=True)
            aar.extractall(out, res)
            res_dirs += ['-S', os.path.join(out, 'res')]

gen = os.path.join(T, 'generated-sources', 'r')
os.makedirs(gen, exist_ok=True)
apk = os.path.abspath(os.path.join(T, 'resources.ap_'))
subprocess.run(['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', 'src/main/AndroidManifest.xml',
                '-S', 'src/main/res', *res_dirs, '-I', FRAMEWORK, '-J', gen, '-F', apk,
                '--extra-packages', ':'.join(packages)], check=True)

config = os.path.join(T, 'test-classes', 'com', 'android', 'tools')
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, 'test_config.properties'), 'w') as f:
    f.write('android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=gr.meldera.embviewer\n'
            % (os.path.abspath('src/main/AndroidManifest.xml'), apk))
