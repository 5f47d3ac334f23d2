#!/usr/bin/env python3
"""Copies each unpacked AAR's res/ and edits it so that Debian's aapt (v1, API 29) takes it."""
import os, re, shutil, sys

aars, out = sys.argv[1], sys.argv[2]
FRAMEWORK_ATTRS = None

def framework_attrs():
    global FRAMEWORK_ATTRS
    if FRAMEWORK_ATTRS is None:
        import subprocess
        dump = subprocess.run(["aapt", "dump", "resources", "/usr/share/android-framework-res/framework-res.apk"],
                              capture_output=True, text=True).stdout
        FRAMEWORK_ATTRS = set(re.findall(r"android:attr/([A-Za-z0-9_]+)", dump))
    return FRAMEWORK_ATTRS

def qualifier_too_new(name):
    m = re.search(r"-v(\d+)(?:-|$)", name)
    return m and int(m.group(1)) >= 30

def fix_values(text, macros, extra_attrs):
    text = re.sub(r"<!--.*?-->", "", text, flags=re.S)
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id name="([^"]+)">\s*</id>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<macro name="[^"]+">[^<]*</macro>', "", text)
    text = re.sub(r'<dimen name="([^"]+)">([0-9.]+%)</dimen>',
                  r'<item name="\1" type="dimen" format="fraction">\2</item>', text)

    def styleable(m):
        body, seen, lines = m.group(2), set(), []
        for a in re.finditer(r"<attr\b[^>]*?(/>|>.*?</attr>)", body, re.S):
            tag = a.group(0)
            name = re.search(r'name="([^"]+)"', tag).group(1)
            if name in seen:
                continue
            seen.add(name)
            if name.startswith("android:"):
                short = name[8:]
                if short not in framework_attrs():
                    fmt = re.search(r'format="([^"]+)"', tag)
                    extra_attrs[f"android_{short}"] = fmt.group(1) if fmt else "reference|color|dimension|float|integer|boolean|string|enum|flags"
                    tag = f'<attr name="android_{short}"/>'
                else:
                    tag = f'<attr name="{name}"/>'
            lines.append(tag)
        return m.group(1) + "\n".join(lines) + "</declare-styleable>"
    text = re.sub(r'(<declare-styleable\b[^>]*>)(.*?)</declare-styleable>', styleable, text, flags=re.S)
    for k, v in macros.items():
        text = text.replace(f"@macro/{k}", v)
    return text

for n in sorted(os.listdir(aars)):
    src = os.path.join(aars, n, "res")
    dst = os.path.join(out, n, "res")
    stamp = os.path.join(out, n, ".fixed")
    if not os.path.isdir(src) or os.path.exists(stamp):
        continue
    shutil.rmtree(os.path.join(out, n), ignore_errors=True)
    macros = {}
    for root, _, files in os.walk(src):
        for f in files:
            if f.endswith(".xml") and os.path.basename(root).startswith("values"):
                t = open(os.path.join(root, f), encoding="utf-8").read()
                for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', t):
                    macros[m.group(1)] = m.group(2).strip()
    extra_attrs = {}
    for folder in sorted(os.listdir(src)):
        if qualifier_too_new(folder):
            continue
        os.makedirs(os.path.join(dst, folder), exist_ok=True)
        for f in os.listdir(os.path.join(src, folder)):
            s, d = os.path.join(src, folder, f), os.path.join(dst, folder, f)
            if not f.endswith(".xml"):
                shutil.copy(s, d); continue
            t = open(s, encoding="utf-8").read()
            if folder.startswith("values"):
                t = fix_values(t, macros, extra_attrs)
            else:
                t = t.replace('"@id/', '"@+id/')
                for k, v in macros.items():
                    t = t.replace(f"@macro/{k}", v)
            open(d, "w", encoding="utf-8").write(t)
    if extra_attrs:
        with open(os.path.join(dst, "values", "android_attrs.xml"), "w") as fh:
            fh.write("<resources>\n")
            for k, v in sorted(extra_attrs.items()):
                fh.write(f'  <attr name="{k}" format="{v}"/>\n')
            fh.write("</resources>\n")
    os.makedirs(os.path.dirname(stamp), exist_ok=True)
    open(stamp, "w").close()
