# Stand-in for the multiplayer game server, which is not part of this code base: it answers the pages of
# MP-PROTOCOL.md from state kept in memory (players, games, moves, scores, messages, push registrations),
# seats its own opponent when a device waits alone in a game without a private key, and serves the card
# update package in update/.
# Run: python3 stubs/mpserver/server.py --port 8765 [--bot-wait S] [--bot-move-delay S] [--no-notifications]
#      [--no-update] [--max-games N] [--min-version V] [--ban-device ID]
import argparse
import os
import random
import sys
import threading
import time
import xml.etree.ElementTree as ET
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

NAME_MAX = 20          # longest player name kept
NOTIFY_MINS = 30       # lifetime of a push registration
STALE_SECS = 15        # an open game whose creator stopped polling this long is not joined
WIN_POINTS, LOSS_POINTS = 10, 5
CARD_TYPES = range(1, 63)
BOT_DEVICE = 'stand-in-bot'


class BadParams(Exception):
    pass


def arg(q, name, conv=str):
    try:
        return conv(q[name])
    except (KeyError, ValueError):
        raise BadParams(name)


def clean(name):
    """Names go inside _ and | separated records, so those (and control characters) become spaces."""
    name = ''.join(' ' if c in '_|' or ord(c) < 32 else c for c in name)
    return ' '.join(name.split())[:NAME_MAX].strip()


def version(v):
    return [int(n) if n.isdigit() else 0 for n in v.split('.')]


def gmt(t, fmt='%Y-%m-%d %H:%M:%S'):
    return time.strftime(fmt, time.gmtime(t))


class UpdatePackage:
    """The one update package: the .upd descriptor and its files, served under /<token>/."""

    def __init__(self, folder):
        self.files = {n: open(os.path.join(folder, n), 'rb').read() for n in sorted(os.listdir(folder))}
        upd = next(n for n in self.files if n.lower().endswith('.upd'))
        root = ET.fromstring(self.files[upd])
        self.version = int(root.findtext('VersionNum'))
        self.folder = root.findtext('FolderName')
        self.token = 'cards%d' % self.version
        self.discard_cards = {int(c.findtext('cardId')) for c in root.iter('UpdateCard')
                              if (c.findtext('enemyDiscardCard') or '').lower() in ('true', '1')}


class Server:
    def __init__(self, opts, package):
        self.opts, self.package = opts, package
        self.lock = threading.Lock()
        self.players, self.by_device, self.games, self.push = {}, {}, {}, {}
        self.messages = [(1, 'Welcome to the stand-in server')]
        self.base = None
        self.bot = self.new_player(BOT_DEVICE, 'Robot', 'BOT', 'BOT1')
        self.pages = {
            'serverinfo.php': self.serverinfo, 'gamelogin.php': self.gamelogin, 'createplayer.php': self.createplayer,
            'updateplayer.php': self.updateplayer, 'infomessages.php': self.infomessages, 'joingame.php': self.joingame,
            'checkgame_ready.php': self.checkgame_ready, 'cancelgame.php': self.cancelgame,
            'sendmove.php': self.sendmove, 'checkgame_move.php': self.checkgame_move, 'sendgiveup.php': self.sendgiveup,
            'gameend.php': self.gameend, 'gamestats.php': self.gamestats, 'highscores.php': self.highscores,
            'gameshistory.php': self.gameshistory, 'registerpush.php': self.registerpush}

    # ---- players ----
    def new_player(self, device, name, devtype, pid=None):
        pid = pid or 'P%d' % (1000 + len(self.players))
        self.players[pid] = dict(id=pid, name=name, dev=devtype, score=0, wins=0, loss=0, disc=0, played=0)
        self.by_device[device] = pid
        return self.players[pid]

    def name_taken(self, name, pid=None):
        return any(p['name'].lower() == name.lower() and p['id'] != pid for p in self.players.values())

    def stats(self, pid):
        p = self.players[pid]
        return [p['name'], str(1 + p['score'] // 50), str(p['score']), str(p['wins']), str(p['loss']), str(p['disc'])]

    def player(self, q, name):
        p = self.players.get(arg(q, name))
        if p is None or p is self.bot:
            raise BadParams(name)
        return p

    # ---- games ----
    def game(self, q):
        return self.games.get(q.get('g', ''))

    def open_games(self, now):
        return [g for g in self.games.values() if g['seats'][1] is None and not g['cancelled']
                and now - g['seen'] < STALE_SECS]

    def turn(self, g):
        return 1 if len(g['moves']) % 2 == 0 else 2

    def seat_bot(self, g, now):
        if g['seats'][1] is None and not g['r'] and not g['cancelled'] and now - g['created'] >= self.opts.bot_wait:
            self.seat(g, self.bot['id'], random.randint(0, 2), g['decks'][0], now)
            g['bot'] = dict(hand=[True] * 5, left=g['decks'][0] - 5)

    def seat(self, g, pid, hero, deck, now):
        g['seats'][1], g['heroes'][1], g['decks'][1], g['started'] = pid, hero, deck, now

    def bot_move(self, g, now):
        """The bot's hand mirrors the device's view of it: 5 cards, each slot it emptied refilled at round end."""
        b = g['bot']
        for i in range(5):
            if not b['hand'][i] and b['left'] > 0:
                b['hand'][i], b['left'] = True, b['left'] - 1
        held = [i for i in range(5) if b['hand'][i]]
        if not held:
            return
        slot = random.choice(held)
        last = g['moves'][-1]
        discard = last['mode'] == 'p' and (last['type'] == 54 or last['type'] in self.package.discard_cards)
        b['hand'][slot] = False
        self.add_move(g, 2, slot, random.choice(CARD_TYPES), 'd' if discard else 'p', now)

    def add_move(self, g, seat, slot, ctype, mode, now):
        g['moves'].append(dict(seat=seat, slot=slot, type=ctype, mode=mode))
        g['last'] = now

    def finish(self, g, winner, gaveup=0):
        """First word on the outcome decides it; a game with no card played ends as a draw."""
        g['ended'], g['gaveup'] = True, gaveup
        for pid in g['seats']:
            self.players[pid]['played'] += 1
        if not g['moves']:
            g['cancelled'] = True
            return
        g['winner'] = winner
        w, l = (self.players[g['seats'][i]] for i in (winner - 1, 2 - winner))
        g['won'], g['lost'] = WIN_POINTS, min(LOSS_POINTS, l['score'])
        w['wins'], w['score'] = w['wins'] + 1, w['score'] + g['won']
        l['loss'], l['score'] = l['loss'] + 1, l['score'] - g['lost']
        if gaveup:
            l['disc'] += 1
        self.messages.append((len(self.messages) + 1, '%s won a game against %s' % (w['name'], l['name'])))

    # ---- pages ----
    def serverinfo(self, q, now):
        return self.base

    def gamelogin(self, q, now):
        device, opts = arg(q, 'd'), self.opts
        update = not opts.no_update and arg(q, 'u', int) < self.package.version
        if version(arg(q, 'a')) < version(opts.min_version):
            return '8'
        if device in opts.ban_device:
            return '5555_This device has been blocked on this server.'
        pid = self.by_device.get(device)
        if pid is None:
            return '9'
        p = self.players[pid]
        p['dev'] = clean(q.get('o', p['dev']))
        today = gmt(now, '%Y-%m-%d')
        joined = sum(1 for g in self.games.values() if pid in g['seats'] and gmt(g['created'], '%Y-%m-%d') == today)
        opened = [sum(1 for g in self.open_games(now) if g['l'] == l) for l in (7, 11, 15)]
        waiting = sum(1 for _, until in self.push.values() if until > now)
        allowed = '0_Notifications are turned off on this server' if opts.no_notifications else '1_Enabled'
        line = '_'.join([pid, p['name'], str(joined), str(opts.max_games)] + [str(n) for n in opened]
                        + [str(NOTIFY_MINS), str(waiting), allowed])
        if update:
            line += '|%s_%d_%s' % (self.package.token, self.package.version, self.package.folder)
        return line

    def createplayer(self, q, now):
        device, name = arg(q, 'd'), clean(arg(q, 'n'))
        if not device or not name:
            raise BadParams('n')
        if device in self.by_device:
            return self.by_device[device]
        if self.name_taken(name):
            return '8'
        return self.new_player(device, name, clean(q.get('t', '')))['id']

    def updateplayer(self, q, now):
        p, name = self.players.get(arg(q, 'i')), clean(arg(q, 'n'))
        if p is None or p is self.bot:
            return '9'
        if not name:
            raise BadParams('n')
        if self.name_taken(name, p['id']):
            return '8'
        p['name'] = name
        return '1'

    def infomessages(self, q, now):
        newer = [m for m in self.messages if m[0] > arg(q, 'm', int)]
        return '%d_%s' % newer[-1] if newer else '5'

    def joingame(self, q, now):
        p = self.player(q, 'p')
        hero, deck, level, upd = arg(q, 'h', int), arg(q, 'd', int), arg(q, 'l', int), arg(q, 'e', int)
        if hero not in (0, 1, 2) or deck < 5:
            raise BadParams('h/d')
        key = (level, q.get('r', ''), upd)
        for g in sorted(self.open_games(now), key=lambda g: g['created']):
            if (g['l'], g['r'], g['e']) == key and g['seats'][0] != p['id']:
                self.seat(g, p['id'], hero, deck, now)
                return g['id']
        gid = 'G%d' % (len(self.games) + 1)
        self.games[gid] = dict(id=gid, l=level, r=key[1], e=upd, seats=[p['id'], None], heroes=[hero, 0],
                               decks=[deck, 0], created=now, seen=now, started=0, moves=[], last=now, bot=None,
                               cancelled=False, ended=False, winner=0, gaveup=0, won=0, lost=0)
        return gid

    def checkgame_ready(self, q, now):
        g = self.game(q)
        if g is None or g['cancelled']:
            return '9'
        g['seen'] = now
        self.seat_bot(g, now)
        if g['seats'][1] is None:
            if q.get('r') != '1':
                return '8'
            g['cancelled'] = True
            return '7'
        fields = []
        for i in (0, 1):
            st = self.stats(g['seats'][i])
            fields += [g['seats'][i], str(g['heroes'][i]), str(g['decks'][i]), st[0], st[1], st[3], st[4], st[5]]
        return '_'.join(fields + [self.players[pid]['dev'] for pid in g['seats']] + [str(g['l'])])

    def cancelgame(self, q, now):
        g = self.game(q)
        if g is None:
            return '9'
        if not g['moves'] and not g['ended']:
            g['cancelled'] = True
            if g['seats'][1] is not None:
                self.finish(g, 0)
        return '1'

    def sendmove(self, q, now):
        g, seat = self.game(q), arg(q, 'p', int)
        slot, ctype, mode = arg(q, 'i', int), arg(q, 't', int), arg(q, 'm')
        if g is None or not g['started'] or seat not in (1, 2) or g['seats'][seat - 1] != q.get('d'):
            return '9'
        if slot not in range(5) or mode not in ('p', 'd'):
            raise BadParams('i/m')
        if g['gaveup'] and g['gaveup'] != seat:
            return '4'
        if g['ended']:
            return '3'
        if self.turn(g) == seat:   # otherwise a resend of a move already stored
            self.add_move(g, seat, slot, ctype, mode, now)
        return '1'

    def checkgame_move(self, q, now):
        g, seat = self.game(q), arg(q, 'p', int)
        if g is None or seat not in (1, 2):
            return '9'
        if g['bot'] and not g['ended'] and self.turn(g) == 2 and now - g['last'] >= self.opts.bot_move_delay:
            self.bot_move(g, now)
        mine = sum(1 for m in g['moves'] if m['seat'] == seat)
        wanted = mine if seat == 1 else mine + 1
        theirs = [(n, m) for n, m in enumerate(g['moves'], 1) if m['seat'] != seat]
        if 1 <= wanted <= len(theirs):
            n, m = theirs[wanted - 1]
            return '%d_%d_%d_%s' % (m['slot'], m['type'], n, m['mode'])
        if g['gaveup'] and g['gaveup'] != seat:
            return '4'
        return '3' if g['ended'] else '0'

    def sendgiveup(self, q, now):
        g, seat = self.game(q), arg(q, 'p', int)
        if g is None or not g['started'] or seat not in (1, 2):
            return '9'
        if not g['ended']:
            self.finish(g, 3 - seat, seat)
        return '1'

    def gameend(self, q, now):
        g, winner = self.game(q), arg(q, 'p', int)
        if g is None or not g['started'] or q.get('d') not in g['seats']:
            return '9'
        if winner not in (1, 2):
            raise BadParams('p')
        if not g['ended']:
            self.finish(g, winner)
        return '1'

    def gamestats(self, q, now):
        g, me = self.game(q), arg(q, 'p')
        if g is None or not g['started'] or me not in g['seats']:
            return '9'
        opp = g['seats'][1 - g['seats'].index(me)]
        winner = g['seats'][g['winner'] - 1] if g['winner'] else '0'
        return '_'.join(self.stats(me) + self.stats(opp) + [self.players[me]['dev'], self.players[opp]['dev'],
                                                            winner, '1' if g['cancelled'] else '0'])

    def highscores(self, q, now):
        pid = arg(q, 'p')
        if pid not in self.players:
            return '5'
        ranked = sorted(self.players.values(), key=lambda p: (-p['score'], -p['wins'], p['name'].lower()))

        def row(rank, p):
            st = self.stats(p['id'])
            return '_'.join([str(rank), p['name'], p['dev'], st[1], st[2], st[3], st[4], st[5], str(p['played'])])
        rows = [row(r, p) for r, p in enumerate(ranked, 1)]
        return '|'.join([rows[ranked.index(self.players[pid])]] + rows[:20])

    def gameshistory(self, q, now):
        pid = arg(q, 'p')
        done = sorted((g for g in self.games.values() if pid in g['seats'] and g['started'] and g['ended']),
                      key=lambda g: -g['started'])[:50]
        if not done:
            return '5'
        lines = []
        for g in done:
            fields = [gmt(g['started']), str(g['winner'])]
            for i in (0, 1):
                p = self.players[g['seats'][i]]
                fields += [p['id'], str(g['heroes'][i]), str(g['decks'][i]), p['name'], self.stats(p['id'])[1], p['dev']]
            lines.append('_'.join(fields + ['1' if g['cancelled'] else '0', str(g['won']), str(g['lost'])]))
        return '|'.join(lines)

    def registerpush(self, q, now):
        p, channel = self.player(q, 'p'), arg(q, 'c')
        if self.opts.no_notifications or not channel:
            return '9'
        self.push[p['id']] = (channel, now + NOTIFY_MINS * 60)
        return '1'

    def answer(self, page, q):
        with self.lock:
            try:
                return self.pages[page](q, time.time())
            except BadParams:
                return '999'
            except Exception as ex:
                print('error on %s: %r' % (page, ex), file=sys.stderr, flush=True)
                return '998'


class Handler(BaseHTTPRequestHandler):
    server_version = 'StandIn/1'

    def do_GET(self):
        srv = self.server.app
        parts = urlsplit(self.path)
        segs = [s for s in parts.path.split('/') if s]
        pkg = srv.package
        if segs and segs[0] == pkg.token and len(segs) <= 2:
            if len(segs) == 1:
                return self.reply(200, '\n'.join(pkg.files).encode())
            if segs[1] in pkg.files:
                ctype = 'image/png' if segs[1].endswith('.png') else 'application/xml'
                return self.reply(200, pkg.files[segs[1]], ctype)
        elif segs and segs[-1] in srv.pages:
            q = {k: v[0] for k, v in parse_qs(parts.query, keep_blank_values=True).items()}
            return self.reply(200, srv.answer(segs[-1], q).encode('utf-8'))
        self.reply(404, b'Not found')

    def do_HEAD(self):
        self.reply(404, b'')

    def reply(self, status, body, ctype='text/plain; charset=utf-8'):
        self.send_response(status)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        if self.command != 'HEAD':
            self.wfile.write(body)

    def log_message(self, *args):
        pass


def main():
    ap = argparse.ArgumentParser(description='Stand-in multiplayer server')
    ap.add_argument('--port', type=int, default=8765, help='0 picks a free port')
    ap.add_argument('--bot-wait', type=float, default=10, help='seconds a device waits alone before the bot joins a game without a private key')
    ap.add_argument('--bot-move-delay', type=float, default=2, help='seconds the bot takes for a move')
    ap.add_argument('--no-notifications', action='store_true', help='refuse push registrations')
    ap.add_argument('--no-update', action='store_true', help='offer no card update at login')
    ap.add_argument('--max-games', type=int, default=50, help='games a player may join per day (GMT)')
    ap.add_argument('--min-version', default='0', help='app versions below this get "version too old"')
    ap.add_argument('--ban-device', action='append', default=[], help='device id refused at login')
    opts = ap.parse_args()
    app = Server(opts, UpdatePackage(os.path.join(os.path.dirname(os.path.abspath(__file__)), 'update')))
    httpd = ThreadingHTTPServer(('localhost', opts.port), Handler)
    httpd.daemon_threads = True
    httpd.app = app
    port = httpd.server_address[1]
    app.base = 'http://localhost:%d/mp/' % port
    print('listening on %d' % port, flush=True)
    try:
        httpd.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == '__main__':
    main()
