// Stand-in for the tracks API that the app calls (the catalogue's own server can't be had here).
// It answers GET /v3.0/tracks?client_id=…&limit=all[&search=…] in that API's JSON shape from
// data/tracks.json, for the client ids in data/client-ids.json only (the ids seeded into Parse),
// and serves each track's image and audio as small placeholder files.
const http = require('http');
const fs = require('fs');
const path = require('path');

const port = Number(process.env.TRACKS_PORT || 8089);
const base = `http://127.0.0.1:${port}`;
const tracks = require('./data/tracks.json');
const clientIds = require('./data/client-ids.json');
const files = { image: ['cover.png', 'image/png'], audio: ['track.wav', 'audio/wav'] };

function send(res, status, body) {
  res.writeHead(status, { 'Content-Type': 'application/json' });
  res.end(JSON.stringify(body));
}

http.createServer((req, res) => {
  const url = new URL(req.url, base);
  if (url.pathname === '/v3.0/tracks') {
    if (!clientIds.includes(url.searchParams.get('client_id'))) {
      return send(res, 401, { headers: { status: 'failed', code: 5, error_message: 'Invalid client_id' }, results: [] });
    }
    const term = (url.searchParams.get('search') || '').toLowerCase();
    const results = tracks
      .filter((t) => [t.name, t.artist_name, t.album_name].some((v) => v.toLowerCase().includes(term)))
      .map((t) => ({ ...t, image: `${base}/image/${t.id}.png`, audiodownload: `${base}/audio/${t.id}.wav` }));
    return send(res, 200, { headers: { status: 'success', code: 0, error_message: '', results_count: results.length }, results });
  }
  const [, kind, name] = url.pathname.split('/');
  const id = (name || '').replace(/\.\w+$/, '');
  if (files[kind] && tracks.some((t) => t.id === id)) {
    res.writeHead(200, { 'Content-Type': files[kind][1] });
    return fs.createReadStream(path.join(__dirname, 'data', files[kind][0])).pipe(res);
  }
  send(res, 404, { error: 'not found' });
}).listen(port, '127.0.0.1', () => console.log(`tracks API stand-in on ${base}`));
