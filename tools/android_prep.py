#!/usr/bin/env python3
"""Android steps that Maven lacks, run in generate-sources:
1. makes target/generated-sources/android, where steps 4 and 5 write their Java sources;
2. unzips each AAR that maven-dependency-plugin copied: classes.jar and libs/*.jar into target/classes (main AARs)
   or target/test-classes (test-only AARs), res/ and the manifest into target/aars/<name>;
3. makes the AAR resources readable by Debian's aapt v1 and its API 29 framework-res.apk;
4. runs aapt: R classes for every library package, and target/resources.ap_ for Robolectric;
5. writes BuildConfig and Robolectric's test_config.properties.
Usage: android_prep.py BASEDIR TARGET FRAMEWORK_RES_APK"""
import glob, os, re, shutil, subprocess, sys, zipfile

base, target, framework = sys.argv[1], sys.argv[2], sys.argv[3]
PACKAGE = "com.tv24.premium"
# The project writes these R classes itself (their ids are pinned in res/values/public.xml).
OWN_R = {PACKAGE, "androidx.recyclerview"}
aars = os.path.join(target, "aars")


def manifest_attr(path, name):
    m = re.search(r'\b%s="([^"]*)"' % name, open(path, encoding="utf-8").read())
    return m.group(1) if m else None


# 1. Generated sources (library R classes, BuildConfig), which pom.xml adds to src/main/java.
main_src = os.path.join(target, "generated-sources/android")
shutil.rmtree(main_src, ignore_errors=True)
os.makedirs(main_src)

# 2. AARs, skipped when the set of AARs is unchanged.
main_aars = sorted(glob.glob(os.path.join(target, "aar-files/main/*.aar")))
all_aars = sorted(glob.glob(os.path.join(target, "aar-files/all/*.aar")))
main_names = {os.path.basename(a) for a in main_aars}
stamp_text = "\n".join(os.path.basename(a) + (" main" if os.path.basename(a) in main_names else "") for a in all_aars)
stamp = os.path.join(aars, "stamp")
if not (os.path.exists(stamp) and open(stamp).read() == stamp_text
        and os.path.exists(os.path.join(target, "classes/androidx/core/app/ComponentActivity.class"))
        and os.path.exists(os.path.join(target, "test-classes/androidx/test/core/app/ActivityScenario.class"))):
    shutil.rmtree(aars, ignore_errors=True)
    for aar in all_aars:
        name = os.path.basename(aar)[:-4]
        out = os.path.join(aars, name)
        classes_dir = os.path.join(target, "classes" if os.path.basename(aar) in main_names else "test-classes")
        os.makedirs(out)
        with zipfile.ZipFile(aar) as z:
            for entry in z.namelist():
                if entry.startswith("res/") or entry in ("AndroidManifest.xml", "R.txt") or entry.startswith("assets/"):
                    z.extract(entry, out)
                elif entry == "classes.jar" or (entry.startswith("libs/") and entry.endswith(".jar")):
                    z.extract(entry, out)
                    with zipfile.ZipFile(os.path.join(out, entry)) as jar:
                        for member in jar.namelist():
                            if not member.endswith("/") and not member.startswith("META-INF/versions/"):
                                jar.extract(member, classes_dir)
    # 3. aapt v1 reads neither aapt2's short <id/> form nor attributes newer than its framework (API 29).
    framework_attrs = set(re.findall(r"android:attr/(\w+)", subprocess.run(
        ["aapt", "dump", "resources", framework], capture_output=True, text=True).stdout))
    for xml in glob.glob(os.path.join(aars, "*/res/**/*.xml"), recursive=True):
        text = open(xml, encoding="utf-8").read()
        new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)

        def local_attr(m):
            return m.group(0) if m.group(1) in framework_attrs else '<attr name="android_%s" format="float"/>' % m.group(1)
        new = re.sub(r'<attr name="android:(\w+)"\s*/>', local_attr, new)
        new = re.sub(r'\s*<item name="android:(\w+)">[^<]*</item>',
                     lambda m: m.group(0) if m.group(1) in framework_attrs else "", new)
        new = re.sub(r'\s+android:(\w+)="[^"]*"',
                     lambda m: m.group(0) if m.group(1) in framework_attrs or m.group(1) in ("id", "name") else "", new)
        if new != text:
            open(xml, "w", encoding="utf-8").write(new)
    open(stamp, "w").write(stamp_text)

# 4. aapt: the app's res first, then every AAR's.
res_dirs, packages = [], []
for d in sorted(glob.glob(os.path.join(aars, "*"))):
    manifest = os.path.join(d, "AndroidManifest.xml")
    if not os.path.exists(manifest):
        continue
    has_res = os.path.isdir(os.path.join(d, "res")) and os.listdir(os.path.join(d, "res"))
    rtxt = os.path.join(d, "R.txt")
    if has_res:
        res_dirs.append(os.path.join(d, "res"))
    if has_res or (os.path.exists(rtxt) and os.path.getsize(rtxt) > 0):
        pkg = manifest_attr(manifest, "package")
        if pkg and pkg not in OWN_R and pkg not in packages:
            packages.append(pkg)
gen_r = os.path.join(target, "generated-r")
shutil.rmtree(gen_r, ignore_errors=True)
os.makedirs(gen_r)
app_manifest = os.path.join(base, "src/main/AndroidManifest.xml")
assets = os.path.join(base, "src/main/assets")
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--non-constant-id", "-M", app_manifest,
       "-I", framework, "-S", os.path.join(base, "src/main/res")]
for r in res_dirs:
    cmd += ["-S", r]
if os.path.isdir(assets):
    cmd += ["-A", assets]
cmd += ["-J", gen_r, "-F", os.path.join(target, "resources.ap_"), "--extra-packages", ":".join(packages)]
subprocess.run(cmd, check=True)
for java in glob.glob(os.path.join(gen_r, "**/R.java"), recursive=True):
    pkg = os.path.relpath(os.path.dirname(java), gen_r).replace(os.sep, ".")
    if pkg not in OWN_R:
        dest = os.path.join(main_src, os.path.relpath(java, gen_r))
        os.makedirs(os.path.dirname(dest), exist_ok=True)
        shutil.copy2(java, dest)

# 5. BuildConfig from the manifest's version, and Robolectric's view of the app.
version_code = manifest_attr(app_manifest, "android:versionCode") or "1"
version_name = manifest_attr(app_manifest, "android:versionName") or "1.0"
os.makedirs(os.path.join(main_src, PACKAGE.replace(".", "/")), exist_ok=True)
with open(os.path.join(main_src, PACKAGE.replace(".", "/"), "BuildConfig.java"), "w") as f:
    f.write("package %s;\n\npublic final class BuildConfig {\n"
            "  public static final boolean DEBUG = true;\n"
            "  public static final String APPLICATION_ID = \"%s\";\n"
            "  public static final int VERSION_CODE = %s;\n"
            "  public static final String VERSION_NAME = \"%s\";\n}\n" % (PACKAGE, PACKAGE, version_code, version_name))
config_dir = os.path.join(target, "test-classes/com/android/tools")
os.makedirs(config_dir, exist_ok=True)
with open(os.path.join(config_dir, "test_config.properties"), "w") as f:
    f.write("android_merged_manifest=%s\n" % app_manifest)
    f.write("android_resource_apk=%s\n" % os.path.join(target, "resources.ap_"))
    if os.path.isdir(assets):
        f.write("android_merged_assets=%s\n" % assets)
    f.write("android_custom_package=%s\n" % PACKAGE)
