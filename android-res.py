#!/usr/bin/env python3
"""Android resources for a Maven build with Debian's aapt 1 and no Android SDK.

Run from the project directory by exec-maven-plugin in generate-sources, after
maven-dependency-plugin:build-classpath has listed every resolved AAR in target/aars.txt. It
 1. unpacks each AAR to target/aar/<name>/ and its classes.jar and libs/*.jar into
    target/classes, so that kotlinc, javac and surefire all see them;
 2. copies each AAR's res/ to target/aar-res/<name>/, rewritten so that aapt 1 with the
    API-29 framework-res.apk accepts it (fix_res);
 3. runs aapt over the app's res (plus a public.xml made from the hand-written R classes,
    PINNED_R) and the AARs' res: R.java for the app package and the resource APK
    target/probe.ap_ that Robolectric loads; moves attr to the type id the hand-written R
    classes use (swap_types); writes an R for APP_EXTRA_PACKAGES and for each AAR package
    with resources (write_extra_r). All R.java go to target/generated-sources/r.
Steps 1 and 3 are skipped while their inputs are unchanged.
"""
import glob, hashlib, os, re, shutil, struct, subprocess, sys, time, zipfile
from xml.dom import minidom

MANIFEST = 'src/main/AndroidManifest.xml'
R_PACKAGE = 'com.daltanor.chromaconfigurator'  # the app's R; the manifest's package is the application id
RES = 'src/main/res'
ASSETS = 'src/main/assets'
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
# Other app packages that need an R class (same ids as the app's). Not those of PINNED_R.
APP_EXTRA_PACKAGES = ['com.dorlaren', 'com.tallavik.android.ui', 'com.tallavik.android.auth',
                      'com.tallavik.android.auth.ssifacebook']
# Hand-written R classes with fixed ids: aapt is made to give their resources exactly those ids.
PINNED_R = ['src/main/java/com/daltanor/commonbluetooth/R.java',
            'src/main/java/com/daltanor/commonuicomponents/R.java',
            'src/main/java/com/google/android/play/core/client/R.java']
SOURCES = 'target/src'  # the sources that compile (pom: copy less the exclusion list); only names they use are pinned
T = 'target'
AARS, AAR, ARES = T + '/aars.txt', T + '/aar', T + '/aar-res'
GEN, CLASSES, APK = T + '/generated-sources/r', T + '/classes', T + '/chroma.ap_'
APP_RES = T + '/app-res'  # src/main/res plus the generated public.xml

AAPT_NS = 'http://schemas.android.com/aapt'
INLINE_TYPE = {'animation': 'animator', 'interpolator': 'interpolator', 'fillColor': 'color', 'strokeColor': 'color'}


def signature(*paths):
    """Changes when a file under paths is added, removed or touched."""
    h = hashlib.sha1()
    for p in paths:
        files = [p] if os.path.isfile(p) else sorted(os.path.join(r, f) for r, _, fs in os.walk(p) for f in fs)
        for f in files:
            h.update(('%s %r\n' % (f, os.path.getmtime(f))).encode())
    return h.hexdigest()


def read(p):
    if os.path.exists(p):
        with open(p) as f:
            return f.read()


def mtime(p):
    return os.path.getmtime(p) if os.path.exists(p) else -1.0


def extract_inline(path):
    """aapt2's <aapt:attr> inline resources -> separate files (aapt 1 would keep them as junk)."""
    doc = minidom.parse(path)
    qualdir = os.path.basename(os.path.dirname(path))
    suffix = qualdir[qualdir.index('-'):] if '-' in qualdir else ''
    resdir = os.path.dirname(os.path.dirname(path))
    base = os.path.splitext(os.path.basename(path))[0]
    ns = {k: v for k, v in doc.documentElement.attributes.items() if k.startswith('xmlns:')}
    for i, el in enumerate(reversed(doc.getElementsByTagNameNS(AAPT_NS, 'attr'))):
        attr = el.getAttribute('name')
        inner = next(n for n in el.childNodes if n.nodeType == n.ELEMENT_NODE)
        rtype, rname = INLINE_TYPE.get(attr.split(':')[-1], 'drawable'), '%s__%d' % (base, i)
        for k, v in ns.items():
            if not inner.hasAttribute(k):
                inner.setAttribute(k, v)
        os.makedirs('%s/%s%s' % (resdir, rtype, suffix), exist_ok=True)
        with open('%s/%s%s/%s.xml' % (resdir, rtype, suffix, rname), 'w') as f:
            f.write('<?xml version="1.0" encoding="utf-8"?>\n' + inner.toxml())
        el.parentNode.setAttribute(attr, '@%s/%s' % (rtype, rname))
        el.parentNode.removeChild(el)
    with open(path, 'w') as f:
        f.write(doc.toxml())


def fix_res(src, dst):
    """Copy an AAR's res/ so that aapt 1 (Debian's, v10) with the API-29 framework compiles it."""
    def ignore(d, names):  # qualifiers -v30 and up name framework attrs aapt's API 29 lacks
        return [n for n in names if re.search(r'-v(\d+)(-|$)', n) and int(re.search(r'-v(\d+)', n).group(1)) >= 30]
    shutil.copytree(src, dst, ignore=ignore)
    for path in glob.glob(dst + '/*/*.xml'):
        kind = os.path.basename(os.path.dirname(path)).split('-')[0]
        with open(path, encoding='utf-8') as f:
            text = orig = f.read()
        if kind == 'values':
            text = re.sub(r'<id\b([^>]*?)/>', r'<item type="id"\1/>', text)       # <id name=".."/> is aapt2 only
            text = re.sub(r'<attr\b[^>]*name="android:[^>]*>',                  # no format= on android: attrs
                          lambda m: re.sub(r'\s+format="[^"]*"', '', m.group(0)), text)
        else:
            text = text.replace('"@id/', '"@+id/')                                # forward references to ids
        if text != orig:
            with open(path, 'w', encoding='utf-8') as f:
                f.write(text)
        if AAPT_NS in text:
            extract_inline(path)


def used_names():
    """(type, name) of every R.type.name the compiled sources use, and the attrs of the styleables among them."""
    used = set()
    for root, _, files in os.walk(SOURCES):
        for fn in files:
            if fn != 'R.java' and fn.endswith(('.java', '.kt')):
                with open(os.path.join(root, fn), encoding='utf-8') as f:
                    used.update(re.findall(r'\bR\.(\w+)\.(\w+)', f.read()))
    return used


def pinned_ids():
    """{(type, name): id} from the hand-written R classes (styleables are not resources), for the names in use."""
    used, ids, arrays = used_names(), {}, {}
    for fn in PINNED_R:
        cls = None
        with open(fn, encoding='utf-8') as f:
            for line in f:
                m = re.search(r'static final class (\w+)', line)
                if m:
                    cls, line = m.group(1), line[m.end():]
                if cls and cls != 'styleable':
                    for m in re.finditer(r'static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)\s*;', line):
                        key, v = (cls, m.group(1)), int(m.group(2), 0)
                        if ids.get(key, v) != v:
                            sys.exit('%s/%s has two ids in %s' % (key + (PINNED_R,)))
                        ids[key] = v
        with open(fn, encoding='utf-8') as f:
            for m in re.finditer(r'int\[\] (\w+)\s*=\s*(?:new int\[\]\s*)?\{([^}]*)\}', f.read()):
                arrays[m.group(1)] = [int(v, 0) for v in re.findall(r'0x[0-9a-fA-F]+|\d+', m.group(2))]
    attrs = {v for name, vs in arrays.items() if ('styleable', name) in used for v in vs}
    return {k: v for k, v in ids.items() if k in used or (k[0] == 'attr' and v in attrs)}


def swapper(a, b):
    """Resource id map exchanging package-0x7f type ids a and b."""
    def m(rid):
        if rid >> 24 != 0x7f:
            return rid
        t = (rid >> 16) & 0xff
        t = b if t == a else a if t == b else t
        return (rid & 0xff00ffff) | (t << 16)
    return m


U16, U32 = struct.Struct('<H'), struct.Struct('<I')


def _fix_value(buf, o, m):  # Res_value: size, res0, dataType, data
    if buf[o + 3] in (0x01, 0x02, 0x07, 0x08):  # (dynamic) reference / attribute
        U32.pack_into(buf, o + 4, m(U32.unpack_from(buf, o + 4)[0]))


def _fix_arsc(buf, a, b, m):
    o = U16.unpack_from(buf, 2)[0]
    while o < len(buf):
        ctype, size = U16.unpack_from(buf, o)[0], U32.unpack_from(buf, o + 4)[0]
        if ctype == 0x0200:  # package: swap the type names, renumber type chunks, map every reference
            pool = o + U32.unpack_from(buf, o + 268)[0]
            offs = pool + U16.unpack_from(buf, pool + 2)[0]
            ia, ib = offs + 4 * (a - 1), offs + 4 * (b - 1)
            buf[ia:ia + 4], buf[ib:ib + 4] = buf[ib:ib + 4], buf[ia:ia + 4]
            U32.pack_into(buf, pool + 16, U32.unpack_from(buf, pool + 16)[0] & ~1)  # no longer sorted
            c = o + U16.unpack_from(buf, o + 2)[0]
            while c < o + size:
                ct, ch, cs = U16.unpack_from(buf, c)[0], U16.unpack_from(buf, c + 2)[0], U32.unpack_from(buf, c + 4)[0]
                if ct in (0x0201, 0x0202):  # type, type spec
                    buf[c + 8] = b if buf[c + 8] == a else a if buf[c + 8] == b else buf[c + 8]
                if ct == 0x0201:
                    assert buf[c + 9] == 0, 'sparse/offset16 type chunks are not handled'
                    count, start = U32.unpack_from(buf, c + 12)[0], U32.unpack_from(buf, c + 16)[0]
                    for i in range(count):
                        off = U32.unpack_from(buf, c + ch + 4 * i)[0]
                        if off == 0xFFFFFFFF:
                            continue
                        e = c + start + off
                        esize, eflags = U16.unpack_from(buf, e)[0], U16.unpack_from(buf, e + 2)[0]
                        if eflags & 1:  # bag: parent, count, then (name, value) maps
                            U32.pack_into(buf, e + 8, m(U32.unpack_from(buf, e + 8)[0]))
                            for j in range(U32.unpack_from(buf, e + 12)[0]):
                                mp = e + esize + 12 * j
                                U32.pack_into(buf, mp, m(U32.unpack_from(buf, mp)[0]))
                                _fix_value(buf, mp + 4, m)
                        else:
                            _fix_value(buf, e + esize, m)
                c += cs
        o += size


def _fix_xml(buf, m):
    o = U16.unpack_from(buf, 2)[0]
    while o < len(buf):
        ct, ch, cs = U16.unpack_from(buf, o)[0], U16.unpack_from(buf, o + 2)[0], U32.unpack_from(buf, o + 4)[0]
        if ct == 0x0180:  # resource map: ids of attribute names
            for i in range(o + ch, o + cs, 4):
                U32.pack_into(buf, i, m(U32.unpack_from(buf, i)[0]))
        elif ct == 0x0102:  # start element: attribute values
            x = o + ch
            start, asize, count = U16.unpack_from(buf, x + 8)[0], U16.unpack_from(buf, x + 10)[0], U16.unpack_from(buf, x + 12)[0]
            for i in range(count):
                _fix_value(buf, x + start + i * asize + 12, m)
        elif ct == 0x0104:  # CDATA
            _fix_value(buf, o + ch + 4, m)
        o += cs


def swap_types(a, b):
    """aapt 1 insists that attr is type 0x01; give it the type id the hand-written R uses (and back)."""
    m = swapper(a, b)
    tmp = APK + '.tmp'
    with zipfile.ZipFile(APK) as zin, zipfile.ZipFile(tmp, 'w') as zout:
        for info in zin.infolist():
            buf = bytearray(zin.read(info))
            if info.filename == 'resources.arsc':
                _fix_arsc(buf, a, b, m)
            elif info.filename.endswith('.xml') and buf[:4] == b'\x03\x00\x08\x00':
                _fix_xml(buf, m)
            zout.writestr(info, bytes(buf))
    os.replace(tmp, APK)
    for rj in glob.glob(GEN + '/**/R.java', recursive=True):
        with open(rj, encoding='utf-8') as f:
            text = f.read()
        text = re.sub(r'0x7f[0-9a-f]{6}', lambda x: '0x%08x' % m(int(x.group(0), 16)), text)
        with open(rj, 'w', encoding='utf-8') as f:
            f.write(text)


def write_extra_r(app, extra):
    """R for the other packages. aapt's --extra-packages would write a full copy of the app's R for
    each (40k lines apiece); instead each nested class extends the app's, so the same constant
    fields are reachable as pkg.R.type.name from source (inlined) and from library bytecode
    (getstatic resolves through the superclass)."""
    app_r = '%s/%s/R.java' % (GEN, app.replace('.', '/'))
    with open(app_r, encoding='utf-8') as f:
        text = f.read()
    types = re.findall(r'public static final class (\w+) \{', text)
    with open(app_r, 'w', encoding='utf-8') as f:
        f.write(text.replace('public static final class ', 'public static class '))
    for pkg in extra:
        d = '%s/%s' % (GEN, pkg.replace('.', '/'))
        os.makedirs(d, exist_ok=True)
        with open(d + '/R.java', 'w', encoding='utf-8') as f:
            f.write('package %s;\n\npublic final class R {\n    private R() {}\n' % pkg)
            f.writelines('    public static final class %s extends %s.R.%s {}\n' % (t, app, t) for t in types)
            f.write('}\n')


def package_of(manifest):
    with open(manifest, encoding='utf-8') as f:
        return re.search(r'package="([^"]+)"', f.read()).group(1)


def main():
    t0 = time.time()
    libs = []  # (name, package, sanitized res dir or None)
    os.makedirs(AAR, exist_ok=True)
    for aar in sorted(filter(None, read(AARS).strip().split(os.pathsep)), key=os.path.basename):
        name = os.path.basename(aar)[:-4]
        d, r = AAR + '/' + name, ARES + '/' + name
        if mtime(d + '/.done') < mtime(aar):
            shutil.rmtree(d, ignore_errors=True)
            shutil.rmtree(r, ignore_errors=True)
            zipfile.ZipFile(aar).extractall(d)
            # the old support library (android.support.*) gives classes only: its resources
            # repeat AndroidX's under other attr formats, which aapt refuses
            if os.path.isdir(d + '/res') and os.listdir(d + '/res') and \
                    not package_of(d + '/AndroidManifest.xml').startswith('android.support.'):
                fix_res(d + '/res', r)
            open(d + '/.done', 'w').close()
        libs.append((name, package_of(d + '/AndroidManifest.xml'), r if os.path.isdir(r) else None))
    with open(AAR + '/libraries.txt', 'w') as f:
        f.writelines('%s %s %s\n' % (n, p, r or '-') for n, p, r in libs)

    # AAR classes go straight into target/classes: on every compile and test class path, no POM tricks
    os.makedirs(CLASSES, exist_ok=True)
    stamp = CLASSES + '/.aar-classes'
    listing = read(AARS)
    if read(stamp) != listing:
        for n, _, _ in libs:
            for jar in [AAR + '/' + n + '/classes.jar'] + sorted(glob.glob(AAR + '/' + n + '/libs/*.jar')):
                if os.path.exists(jar):
                    z = zipfile.ZipFile(jar)
                    z.extractall(CLASSES, [m for m in z.namelist() if m != 'META-INF/MANIFEST.MF'])
        with open(stamp, 'w') as f:
            f.write(listing)

    # aapt: the app's res first (it wins), then each AAR's, as overlays
    app = R_PACKAGE
    own = {os.path.dirname(f)[len('src/main/java/'):].replace('/', '.') for f in PINNED_R}  # hand-written R stays
    extra = [p for p in APP_EXTRA_PACKAGES + [p for _, p, r in libs if r] if p != app and p not in own]
    extra = list(dict.fromkeys(extra))
    ids = pinned_ids() if PINNED_R else {}
    inputs = signature(MANIFEST, RES, ASSETS, ARES, __file__, *PINNED_R) + repr(sorted(ids.items()))
    if read(GEN + '/.done') != inputs or not os.path.exists(APK):
        shutil.rmtree(GEN, ignore_errors=True)
        os.makedirs(GEN)
        res, attr_type = RES, 1
        if PINNED_R:  # public.xml made from the hand-written R classes, attr at type 0x01 for aapt
            attr_type = next(((v >> 16) & 0xff for (t, _), v in ids.items() if t == 'attr'), 1)
            to_aapt = swapper(1, attr_type)
            shutil.rmtree(APP_RES, ignore_errors=True)
            shutil.copytree(RES, APP_RES)
            with open(APP_RES + '/values/zz_pinned.xml', 'w', encoding='utf-8') as f:
                f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
                # aapt 1 wants a public id declared in values, an @+id in a layout is not enough
                f.writelines('  <item type="id" name="%s"/>\n' % n for (t, n) in sorted(ids) if t == 'id')
                f.writelines('  <public type="%s" name="%s" id="0x%08x"/>\n' % (t, n, to_aapt(v))
                             for (t, n), v in sorted(ids.items(), key=lambda kv: kv[1]))
                f.write('</resources>\n')
            res = APP_RES
        cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--custom-package', app, '-M', MANIFEST, '-I', FRAMEWORK,
               '-S', res] + [a for _, _, r in libs if r for a in ('-S', r)] + \
              (['-A', ASSETS] if os.path.isdir(ASSETS) else []) + \
              ['-J', GEN, '-F', APK]
        p = subprocess.run(cmd, stdout=subprocess.PIPE, stderr=subprocess.STDOUT, text=True)
        if p.returncode:
            sys.exit('aapt failed:\n' + p.stdout)
        if attr_type != 1:
            swap_types(1, attr_type)
        write_extra_r(app, extra)
        with open(GEN + '/.done', 'w') as f:
            f.write(inputs)
        print('android-res: aapt wrote %s and R for %d packages (%.1fs)' % (APK, 1 + len(extra), time.time() - t0))
    else:
        print('android-res: up to date (%.1fs)' % (time.time() - t0))


if __name__ == '__main__':
    main()
