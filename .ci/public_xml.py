#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml: every resource defined under src/main/res, pinned to the
id that the app's R.java gives it (run after adding a resource)."""
import os, re, glob
root = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..')
res = os.path.join(root, 'src/main/res')
ids, cls = {}, None
for line in open(os.path.join(root, 'src/main/java/com/dorritor/us/catalogue/R.java')):
    m = re.match(r'\s*public static final class (\w+)', line)
    if m:
        cls = m.group(1)
    m = re.match(r'\s*public static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+);', line)
    if m and cls != 'styleable':
        ids[(cls, m.group(1))] = int(m.group(2), 0)
found = {}
declared_ids = set()
for d in os.listdir(res):
    kind = d.split('-')[0]
    for f in glob.glob(os.path.join(res, d, '*')):
        name = os.path.basename(f)
        text = open(f, encoding='utf-8', errors='replace').read() if name.endswith('.xml') else ''
        if kind == 'values':
            if name == 'public.xml':
                continue
            for t, n in re.findall(r'<(string-array|integer-array|array|string|bool|integer|color|dimen|style|attr|item type="id"|declare-styleable)\s+name="([^"]+)"', text):
                if t == 'declare-styleable':
                    continue
                if t == 'item type="id"':
                    declared_ids.add(n)
                t = {'string-array': 'array', 'integer-array': 'array', 'item type="id"': 'id'}.get(t, t)
                found[(t, n.replace('.', '_'))] = n
            for n in re.findall(r'<attr\s+name="([^":]+)"\s+format', text):
                found[('attr', n)] = n
        else:
            found[(kind, name.split('.')[0])] = name.split('.')[0]
        for n in re.findall(r'@\+id/(\w+)', text):
            found[('id', n)] = n
missing = sorted(k for k in found if k not in ids)
if missing:
    raise SystemExit('not in R.java: %s' % missing)
with open(os.path.join(res, 'values/public.xml'), 'w') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for t, n in sorted(found, key=lambda k: ids[k]):
        if t == 'id' and n not in declared_ids:
            # ids made by @+id in layouts must be declared in values for aapt to pin them
            out.write('    <item type="id" name="%s"/>\n' % n)
        out.write('    <public type="%s" name="%s" id="0x%08x"/>\n' % (t, found[(t, n)], ids[(t, n)]))
    out.write('</resources>\n')
