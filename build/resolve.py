#!/usr/bin/env python3
"""Computes the closure of the app's AAR/jar libraries (one version per artifact, highest wins)
and prints Maven <dependency> entries for pom.xml. Run by hand when a library is added:
  python3 build/resolve.py build/libraries.txt  (then paste its output into pom.xml)
It asks Maven itself (dependency:get) for every POM it reads."""
import os, re, subprocess, sys, xml.etree.ElementTree as ET

M2 = os.path.expanduser("~/.m2/repository")
NS = "{http://maven.apache.org/POM/4.0.0}"
SKIP = re.compile(r"^(org\.jetbrains\.kotlin:kotlin-stdlib.*|org\.jetbrains:annotations|com\.google\.guava:listenablefuture|org\.jetbrains\.kotlin:kotlin-android-extensions-runtime)$")

def vkey(v):
    return [int(p) if p.isdigit() else p for p in re.split(r"[.\-]", v)]

def pom_path(g, a, v):
    return f"{M2}/{g.replace('.', '/')}/{a}/{v}/{a}-{v}.pom"

def fetch(g, a, v):
    p = pom_path(g, a, v)
    if not os.path.exists(p):
        subprocess.run(["mvn", "-q", "dependency:get", f"-Dartifact={g}:{a}:{v}:pom", "-Dtransitive=false"],
                       stdout=subprocess.DEVNULL, stderr=subprocess.DEVNULL)
    return p if os.path.exists(p) else None

def props_of(root, g, a, v, depth=0):
    props = {"project.version": v, "project.groupId": g, "pom.version": v}
    dm = {}
    parent = root.find(NS + "parent")
    if parent is not None and depth < 5:
        pg, pa, pv = (parent.findtext(NS + x) for x in ("groupId", "artifactId", "version"))
        pp = fetch(pg, pa, pv)
        if pp:
            pprops, pdm = props_of(ET.parse(pp).getroot(), pg, pa, pv, depth + 1)
            props.update(pprops); dm.update(pdm)
        props["project.parent.version"] = pv
    for e in root.find(NS + "properties") or []:
        props[e.tag.replace(NS, "")] = (e.text or "").strip()
    for d in root.findall(f"{NS}dependencyManagement/{NS}dependencies/{NS}dependency"):
        dg, da, dv = (d.findtext(NS + x) for x in ("groupId", "artifactId", "version"))
        if dv: dm[f"{dg}:{da}"] = dv
    return props, dm

def subst(s, props):
    for _ in range(5):
        s = re.sub(r"\$\{([^}]+)\}", lambda m: props.get(m.group(1), m.group(0)), s)
    return s

def deps_of(g, a, v):
    p = fetch(g, a, v)
    if not p:
        print(f"<!-- not found: {g}:{a}:{v} -->", file=sys.stderr); return None, []
    root = ET.parse(p).getroot()
    props, dm = props_of(root, g, a, v)
    packaging = root.findtext(NS + "packaging") or "jar"
    out = []
    for d in root.findall(f"{NS}dependencies/{NS}dependency"):
        scope = d.findtext(NS + "scope") or "compile"
        if scope not in ("compile", "runtime") or (d.findtext(NS + "optional") or "") == "true":
            continue
        dg, da = subst(d.findtext(NS + "groupId"), props), subst(d.findtext(NS + "artifactId"), props)
        dv = d.findtext(NS + "version") or dm.get(f"{dg}:{da}")
        if not dv: continue
        dv = subst(dv, props).strip("[]()").split(",")[0]
        out.append((dg, da, dv))
    return packaging, out

def main():
    want = {}
    pinned = set()
    for line in open(sys.argv[1]):
        line = line.split("#")[0].strip()
        if not line: continue
        g, a, v = line.split(":")[:3]
        want[f"{g}:{a}"] = v; pinned.add(f"{g}:{a}")
    done, kinds = {}, {}
    changed = True
    while changed:
        changed = False
        for ga, v in list(want.items()):
            if done.get(ga) == v: continue
            done[ga] = v
            g, a = ga.split(":")
            packaging, ds = deps_of(g, a, v)
            kinds[ga] = packaging
            for dg, da, dv in ds:
                k = f"{dg}:{da}"
                if SKIP.match(k): continue
                if k not in want or (k not in pinned and vkey(dv) > vkey(want[k])):
                    want[k] = dv; changed = True
    for ga in sorted(want):
        g, a = ga.split(":")
        t = kinds.get(ga, "jar")
        t = "aar" if t == "aar" else "jar"
        if t == "jar" and kinds.get(ga) == "pom": continue
        print(f"    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{want[ga]}</version>"
              f"<type>{t}</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>")

main()
