#!/usr/bin/env python3
"""Copies the first-commit sources that are in the build to the folder that both compilers read.
build/sources.txt: one glob a line relative to src/main/java ('**' spans folders); a line that
starts with '!' leaves the matching files out again."""
import fnmatch, os, shutil, sys

src, listing, out = sys.argv[1:4]
rules = [l.strip() for l in open(listing) if l.strip() and not l.startswith("#")]
all_files = sorted(os.path.relpath(os.path.join(r, f), src) for r, _, fs in os.walk(src) for f in fs)

def match(path, pattern):
    return fnmatch.fnmatchcase(path, pattern.replace("**/", "*").replace("**", "*")) if "**" in pattern \
        else fnmatch.fnmatchcase(path, pattern) and path.count("/") == pattern.count("/")

chosen = set()
for r in rules:
    neg = r.startswith("!")
    pat = r[1:] if neg else r
    hits = {p for p in all_files if match(p, pat)}
    chosen = chosen - hits if neg else chosen | hits
shutil.rmtree(out, ignore_errors=True)
for p in sorted(chosen):
    os.makedirs(os.path.dirname(os.path.join(out, p)), exist_ok=True)
    shutil.copy2(os.path.join(src, p), os.path.join(out, p))
print(f"sources in the build: {len(chosen)} of {len(all_files)}")
