# Stand-in for Baidu's and Google's speech servers. Usage: speech_server.py PORT (0: any)
import base64, json, subprocess, sys
from http.server import HTTPServer, BaseHTTPRequestHandler
from urllib.parse import parse_qsl


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        path, _, query = self.path.partition('?')
        form = dict(parse_qsl(query or self.rfile.read(int(self.headers['Content-Length'] or 0)).decode()))
        if path in ('/text2audio', '/translate_tts'):
            body = subprocess.run(['espeak-ng', '--stdout', form.get('tex') or form['q']], capture_output=True).stdout
        elif path in ('/server_api', '/v1/speech:recognize'):
            audio = base64.b64decode(form.get('speech') or form['content'])
            text = subprocess.run(['pocketsphinx_continuous', '-infile', '/dev/stdin'], input=audio, capture_output=True).stdout.decode().strip()
            baidu = {'err_no': 0, 'result': [text]} if text else {'err_no': 3301, 'err_msg': 'speech quality error.'}
            google = {'results': [{'alternatives': [{'transcript': text}]}]} if text else {}
            body = json.dumps(baidu if path == '/server_api' else google).encode()
        else:
            return self.send_error(404)
        self.send_response(200)
        self.end_headers()
        self.wfile.write(body)

    do_GET = do_POST


server = HTTPServer(('127.0.0.1', int(sys.argv[1])), Handler)
print(server.server_port, flush=True)
server.serve_forever()
