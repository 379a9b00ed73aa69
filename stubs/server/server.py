#!/usr/bin/env python3
"""Stand-in for the servers the app talks to, which can't be had here: the company directory
(cc.aspx), the company's EHR server (m.aspx, common/DataProvider.asmx, the avatars) and the update
server (app.aspx and the APK it links). One HTTP server on 127.0.0.1:80 answers them all from
data.json beside it; the app's host names reach it through stubs/hosts (-Djdk.net.hosts.file).
Answers are compact JSON, as the app splits some of them on ',' and ':'. State is kept in memory."""
import base64, hashlib, json, os, re, secrets, sys, threading, time
import xml.etree.ElementTree as ET
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
DATA = json.load(open(os.path.join(HERE, 'data.json'), encoding='utf-8'))
EMPS = {e['id']: e for e in DATA['employees']}
USERS = {e['user']: e for e in DATA['employees'] if 'user' in e}
DEPTS = {d['id']: d for d in DATA['depts']}
KEY = b'EHR2000'
lock = threading.Lock()
tokens, channels, photos, avatars, signins = {}, {}, {}, {}, []
TABLES = dict(depts=DATA['depts'], employees=DATA['employees'], menu=DATA['menu'], signins=signins)


def dumps(o):
    return json.dumps(o, ensure_ascii=False, separators=(',', ':'))


def ok(message, **more):
    return dumps(dict(errcode='0', message=message, **more))


def err(message, code='1'):
    return dumps(dict(errcode=code, message=message))


def cipher(text):
    """The en2000key / Encrypt4Ldmis2000 cipher: UTF-8 bytes XOR the key, as upper hex."""
    return ''.join('%02X' % (b ^ KEY[i % len(KEY)]) for i, b in enumerate(text.encode('utf-8')))


def subdepts(dept_id):
    return [d for d in DATA['depts'] if d['parent'] == dept_id]


def tree(dept_id):
    return [dept_id] + [i for d in subdepts(dept_id) for i in tree(d['id'])]


def staff(dept_ids):
    return [e for e in DATA['employees'] if e['dept'] in dept_ids]


def dept_row(d, name, ids):
    return dict(id=d['id'], n=name, c=str(len(staff(ids))), b='1' if len(ids) > 1 else '0')


def login(q):
    user = USERS.get(q.get('u', ''))
    if not user or q.get('s', '').lower() != hashlib.md5((cipher(user['password']) + q.get('t', '')).encode()).hexdigest():
        return err('用户名或密码错误')
    token = secrets.token_hex(16)
    with lock:
        tokens[token] = user
    top = DEPTS[tree_root(user['dept'])]
    emp = dict(name=user['name'], post=user['post'], photo=user['photo'], empid=user['id'],
               topdeptid=top['id'], topdept=top['name'])
    return ok(token, empinfo=dumps(emp), topmenu=dumps(DATA['menu']))


def tree_root(dept_id):
    while DEPTS[dept_id]['parent']:
        dept_id = DEPTS[dept_id]['parent']
    return dept_id


def session(q, form):
    """Every e= request: the token names the signed-in user."""
    user = tokens.get(q.get('e', ''))
    if not user:
        return err('登录已失效，请重新登录', '-1')
    raw = form.get('jparam', '')
    try:
        p = json.loads(raw) if raw.startswith('{') else {}
    except ValueError:
        return err('参数错误')
    if q.get('g') == 'appInfo':
        return dumps(dict(errcode='0', data=dumps([dict(title=DATA['title'])])))
    if q.get('p') == 'saveMobile':
        with lock:
            channels[p.get('uid', '')] = p
        return ok('保存成功')
    if q.get('g') == 'Dept':
        d = DEPTS.get(p.get('parentid', ''))
        if not d:
            return err('部门不存在')
        rows = [dept_row(d, d['name'] + '（含下级）', tree(d['id'])), dept_row(d, d['name'], [d['id']])]
        rows += [dept_row(s, s['name'], tree(s['id'])) for s in subdepts(d['id'])]
        return dumps(dict(errcode='0', data=dumps(rows)))
    if q.get('g') == 'Emplist':
        if p.get('deptid') not in DEPTS:
            return err('部门不存在')
        ids = tree(p['deptid']) if p.get('range') == '2' else [p['deptid']]
        return dumps(dict(errcode='0', data=dumps([dict(id=e['id'], n=e['name']) for e in staff(ids)])))
    if q.get('s') == 'AttLbsSign':
        empids = [i for i in p.get('empids', '').split(',') if i]
        if not empids or any(i not in EMPS for i in empids):
            return err('签到人员不存在')
        if p.get('photoid') and p['photoid'] not in photos:
            return err('签到照片不存在')
        now = time.strftime('%Y-%m-%d %H:%M:%S')
        with lock:
            signins.append(dict(p, by=user['id'], time=now))
        return ok(now)
    if 'file' in q or q.get('photo') == '-2':
        image = base64.b64decode(raw)
        if not image:
            return err('图片为空')
        with lock:
            if 'file' in q:
                photos[str(len(photos) + 1)] = (q['file'], image)
                return ok(str(len(photos)))
            avatars[user['photo']] = image
        return ok('头像上传成功')
    return err('未知请求')


def soap(body):
    req = next(iter(ET.fromstring(body).find('{http://schemas.xmlsoap.org/soap/envelope/}Body')))
    ns, method = req.tag[1:].split('}')
    props = {c.tag.split('}')[-1]: c.text or '' for c in req}
    if method == 'Encrypt4Ldmis2000':
        result = cipher(props.get('strSource', ''))
    elif method == 'GPIBJsonTable' and props.get('table') in TABLES:
        rows = [{k: v for k, v in r.items() if k != 'password'} for r in TABLES[props.pop('table')]
                if all(str(r.get(k)) == v for k, v in props.items())]
        result = dumps(rows)
    else:
        return None
    resp = ET.Element('{%s}%sResponse' % (ns, method))
    ET.SubElement(resp, '{%s}%sResult' % (ns, method)).text = result
    return ('<?xml version="1.0" encoding="utf-8"?><soap:Envelope xmlns:soap="http://schemas.xmlsoap.org/soap/envelope/">'
            '<soap:Body>%s</soap:Body></soap:Envelope>' % ET.tostring(resp, encoding='unicode'))


class Handler(BaseHTTPRequestHandler):
    def answer(self, body, status=200, kind='application/json; charset=utf-8'):
        body = body.encode('utf-8') if isinstance(body, str) else body
        self.send_response(status)
        self.send_header('Content-Type', kind)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        self.handle_any(b'')

    def do_POST(self):
        self.handle_any(self.rfile.read(int(self.headers.get('Content-Length') or 0)))

    def handle_any(self, body):
        url = urlsplit(self.path)
        path = url.path.lstrip('/')
        q = {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        form = {k: v[0] for k, v in parse_qs(body.decode('utf-8', 'replace'), keep_blank_values=True).items()}
        if path == 'cc.aspx':
            return self.answer(DATA['companies'].get(q.get('cc', '').strip().upper(), ''), kind='text/plain; charset=utf-8')
        if path == 'm.aspx' and 'f' in q:
            return self.answer(dumps(dict(errcode=0, message=cipher(q.get('p', '')))))
        if path == 'm.aspx' and 's' in q and 'e' not in q:
            return self.answer(login(q))
        if path == 'm.aspx':
            return self.answer(session(q, form))
        if path == 'app.aspx':
            up = DATA['update']
            if json.loads(form.get('jparam') or '{}').get('isIOS') != '0':
                return self.answer(err('无可用更新'))
            link = 'http://%s/%s' % (self.headers.get('Host'), up['apk'])
            info = dict(version=up['version'], content=up['content'], link=link, qycode=up['qycode'])
            return self.answer(dumps(dict(errcode='0', data=dumps([info]))))
        if path == DATA['update']['apk']:
            return self.answer(open(os.path.join(HERE, path), 'rb').read(), kind='application/vnd.android.package-archive')
        if path == 'common/DataProvider.asmx':
            result = soap(body)
            return self.answer(result or 'soap:Client unknown method', 200 if result else 500, 'text/xml; charset=utf-8')
        if path in (e.get('photo') for e in USERS.values()):
            return self.answer(avatars.get(path) or open(os.path.join(HERE, 'avatar.png'), 'rb').read(), kind='image/png')
        self.answer(err('not found'), 404)

    def log_message(self, fmt, *args):
        if os.environ.get('STUB_LOG'):
            super().log_message(fmt, *args)


if __name__ == '__main__':
    try:
        server = ThreadingHTTPServer(('127.0.0.1', int(os.environ.get('STUB_PORT', 80))), Handler)
    except OSError as e:
        sys.exit('stub server not started: %s' % e)
    server.serve_forever()
