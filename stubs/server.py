#!/usr/bin/env python3
"""Stand-in for the school server and the log server, for running the app on this machine.

A small HTTPS server (Python 3 standard library) that answers the /appkotlin/*.php requests of the
app on 127.0.0.1:443. It reads its users and the school's data from data.json beside it, keeps in
memory the attendance rows the app sends, and answers from what it holds. The log lines that
appLog.php receives are appended to run/applog.txt. The MD5 "pass" fields are not checked.

The app's fixed host names reach it through the JVM setting -Djdk.net.hosts.file=stubs/hosts, and
its certificate (made here at the first start, in run/) through -Djavax.net.ssl.trustStore.
Start by hand from the project root: python3 stubs/server.py   (it prints "ready" once listening)
"""
import json
import os
import ssl
import subprocess
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

HERE = os.path.dirname(os.path.abspath(__file__))
RUN = os.path.join(HERE, "run")
HOSTS = ["inspeccion-api.example", "school-sync.example", "api.example", "app-server.example",
         "school-api.example", "app-logs.example"]
PORT = int(os.environ.get("STUB_PORT", "443"))
PENDING = "NO EXISTEN REGISTROS PARA MOSTRAR"  # the app's placeholder row when nothing is pending

with open(os.path.join(HERE, "data.json"), encoding="utf-8") as f:
    DATA = json.load(f)
LOCK = threading.Lock()
ROW_FIELDS = ("alumno", "hora", "tipo", "curso", "quimestre", "parcial", "fechaAsist", "fechaReg")


def user_by_code(code):
    return next((u for u in DATA["usuarios"] if u["codigo"] == code), None)


def validar(p):
    user = next((u for u in DATA["usuarios"] if u["usuario"] == p.get("usuario")), None)
    if user is None:
        return {"estado": "ERROR", "info": "El usuario no existe", "usuario": "0"}
    if user["clave"] != p.get("clave"):
        return {"estado": "ERROR", "info": "Clave incorrecta", "usuario": "0"}
    return {"estado": "OK", "info": "Usuario validado", "usuario": user["codigo"]}


def cargar(p):
    user = user_by_code(p.get("usuario"))
    if user is None:
        return {"estado": "FALSE", "info": "El usuario no tiene datos de inspeccion"}
    cursos = set(user["cursos"])
    materias = [v for v in DATA["vista_materia"] if v["curso"] in cursos]
    vimas = {v["codigo"] for v in materias}
    horario = [h for h in DATA["horario_materia"] if h["vima"] in vimas]
    horas = {h["hora"] for h in horario}
    return {"estado": "TRUE", "info": "Datos del usuario " + user["usuario"],
            "tipo_faltas": DATA["tipo_faltas"], "periodo": DATA["periodo"],
            "curso": [c for c in DATA["curso"] if c["codigo"] in cursos],
            "quimestre": DATA["quimestre"], "parcial": DATA["parcial"],
            "alumnos": [a for a in DATA["alumnos"] if a["curso"] in cursos],
            "hora_clase": [h for h in DATA["hora_clase"] if h["codigo"] in horas],
            "vista_materia": materias, "horario_materia": horario}


def store(table, user, rows):
    """Keeps each row once per student, class hour, date and term: a row sent again replaces it."""
    stored = DATA[table]
    key = lambda r: tuple(r[k] for k in ("alumno", "hora", "fechaAsist", "quimestre", "parcial"))
    for row in rows:
        old = next((r for r in stored if r["usuario"] == user and key(r) == key(row)), None)
        if old is None:
            stored.append(dict(row, usuario=user))
        else:
            old.update(row)
    return len(rows)


def subir_dias(p):
    if user_by_code(p.get("codNotes")) is None:
        return {"estado": False, "codigo": 0, "mensaje": "Usuario no encontrado"}
    rows = [{"alumno": str(r["alumno"]), "hora": "", "tipo": str(r["tipo"]), "curso": str(r["curso"]),
             "quimestre": str(r["quimestre"]), "parcial": str(r["parcial"]), "fechaAsist": r["fecha"],
             "fechaReg": r["fechaReg"]}
            for r in json.loads(p.get("detalle", "[]")) if r.get("sincromizado") != PENDING]
    n = store("asistencia_dias", p["codNotes"], rows)
    return {"estado": True, "codigo": n, "mensaje": "%d REGISTROS RECIBIDOS" % n}


def subir_horas(p):
    if user_by_code(p.get("codNotes")) is None:
        return {"estado": False, "mensaje": "Usuario no encontrado"}
    rows = [{k: str(r.get(k) or "") for k in ROW_FIELDS}
            for r in json.loads(p.get("detalle", "[]")) if r.get("sincronizado") != PENDING]
    n = store("asistencia_horas", p["codNotes"], rows)
    return {"estado": True, "mensaje": "%d REGISTROS RECIBIDOS" % n}


def sincronizar(table):
    def answer(p):
        user = user_by_code(p.get("usuario"))
        if user is None or user["clave"] != p.get("clave"):
            return {"estado": "ERROR", "info": "Usuario o clave incorrectos"}
        datos = [dict({k: r[k] for k in ROW_FIELDS}, codigo=str(i + 1))
                 for i, r in enumerate(DATA[table])
                 if r["usuario"] == user["codigo"] and r["quimestre"] == p.get("quimestre")
                 and r["parcial"] == p.get("parcial")]
        return {"estado": "OK", "info": json.dumps({"datos": datos})}
    return answer


ROUTES = {
    "validar_inspeccion.php": validar,
    "cargarInformacionInspeccion.php": cargar,
    "subirArchivoFaltas.php": subir_dias,
    "subirArchivoFaltasHoras.php": subir_horas,
    "sincronizar_asiste_dias.php": sincronizar("asistencia_dias"),
    "sincronizar_asiste_horas.php": sincronizar("asistencia_horas"),
}


class Handler(BaseHTTPRequestHandler):
    def reply(self, code, body):
        data = body.encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        url = urlparse(self.path)
        if url.path != "/appkotlin/appLog.php":
            return self.reply(404, '{"estado":"ERROR","info":"no existe"}')
        line = parse_qs(url.query).get("param", [""])[0]
        with LOCK, open(os.path.join(RUN, "applog.txt"), "a", encoding="utf-8") as log:
            log.write(line + "\n")
        self.reply(200, '{"estado":"OK"}')

    def do_POST(self):
        route = ROUTES.get(urlparse(self.path).path.rsplit("/", 1)[-1])
        length = int(self.headers.get("Content-Length", "0"))
        params = {k: v[0] for k, v in parse_qs(self.rfile.read(length).decode("utf-8"),
                                                keep_blank_values=True).items()}
        if route is None:
            return self.reply(404, '{"estado":"ERROR","info":"no existe"}')
        with LOCK:
            body = json.dumps(route(params))
        self.reply(200, body)

    def log_message(self, fmt, *args):
        sys.stderr.write("stub: " + fmt % args + "\n")


def certificate():
    """Makes one self-signed certificate for all the hosts, and a trust store holding it."""
    os.makedirs(RUN, exist_ok=True)
    cert, key, store_path = (os.path.join(RUN, n) for n in ("cert.pem", "key.pem", "truststore.p12"))
    if not os.path.exists(store_path):
        subprocess.run(["openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-sha256", "-days", "3650",
                        "-subj", "/CN=" + HOSTS[0], "-addext",
                        "subjectAltName=" + ",".join("DNS:" + h for h in HOSTS),
                        "-keyout", key, "-out", cert], check=True, capture_output=True)
        subprocess.run(["keytool", "-importcert", "-noprompt", "-alias", "stub", "-file", cert,
                        "-keystore", store_path, "-storetype", "PKCS12", "-storepass", "changeit"],
                       check=True, capture_output=True)
    return cert, key


def main():
    cert, key = certificate()
    server = ThreadingHTTPServer(("127.0.0.1", PORT), Handler)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(cert, key)
    server.socket = context.wrap_socket(server.socket, server_side=True)
    print("ready", flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
