# Stand-in for the app's promo/content server (HTTP proxy or plain paths).
# Usage: python3 server.py PORT  (serves files from data/ on 127.0.0.1:PORT)
import json
import mimetypes
import os
import re
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import unquote, urlsplit

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'data')
API = re.compile(r'^/api/public/[^/]+/(\w+)$')


def load(name):
    with open(os.path.join(DATA, name), encoding='utf-8') as f:
        return json.load(f)


def frames(ids):
    d = load('frames.json')
    d['listFrames'] = [f for f in d['listFrames'] if str(f.get('frameId')) not in ids]
    return d


def stickers(ids):
    d = load('stickers.json')
    cats = []
    for c in d['listNormalSticker']:
        c['subStickerData'] = [s for s in c['subStickerData']
                               if str(s.get('stickerId')) not in ids]
        if c['subStickerData']:
            cats.append(c)
    d['listNormalSticker'] = cats
    return d


def pip_frames(ids):
    return [f for f in load('pip_frames.json') if str(f.get('id')) not in ids]


# endpoint -> (answer builder, body key holding the ids the app already has)
POSTS = {'Frames': (frames, 'Frames'), 'PipFrames': (pip_frames, 'PipFrames'),
         'NormalSticker': (stickers, 'NormalStickers')}


class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'

    def path_only(self):
        return unquote(urlsplit(self.path).path) or '/'

    def send(self, code, body, ctype):
        self.send_response(code)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def send_json(self, obj):
        self.send(200, json.dumps(obj).encode('utf-8'), 'application/json')

    def not_found(self):
        self.send(404, b'not found\n', 'text/plain')

    def do_GET(self):
        path = self.path_only()
        m = API.match(path)
        if m and m.group(1) == 'HomeAds':
            return self.send_json(load('home_ads.json'))
        parts = [p for p in path.split('/') if p]
        if not parts or any(p in ('.', '..') or '\\' in p for p in parts):
            return self.not_found()
        file = os.path.join(DATA, *parts)
        if not os.path.isfile(file):
            return self.not_found()
        ctype = mimetypes.guess_type(file)[0] or 'application/octet-stream'
        with open(file, 'rb') as f:
            self.send(200, f.read(), ctype)

    def read_body(self):
        length = int(self.headers.get('Content-Length') or 0)
        return self.rfile.read(length) if length > 0 else b''

    def do_POST(self):
        raw = self.read_body()
        m = API.match(self.path_only())
        if not m or m.group(1) not in POSTS:
            return self.not_found()
        handler, key = POSTS[m.group(1)]
        try:
            ids = json.loads(raw.decode('utf-8')).get(key) or []
            ids = set(str(i) for i in ids if isinstance(i, (int, str)))
        except (ValueError, AttributeError, TypeError):
            ids = set()
        self.send_json(handler(ids))


if __name__ == '__main__':
    ThreadingHTTPServer(('127.0.0.1', int(sys.argv[1])), Handler).serve_forever()
